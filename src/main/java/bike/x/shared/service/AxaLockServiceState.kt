/*
 * Tracks the lock service as either Empty or Found with its current AxaLock list. Transitions are
 * returned as suspend lambdas for KalugaState to run. Each device scan is reconciled by merge, and
 * a move back to Empty cancels every lock the old Found held.
 */
package bike.x.shared.service

import bike.x.shared.models.lock.AxaLock
import bike.x.shared.models.lock.axaLockId
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HandleAfterOldStateIsRemoved
import com.splendo.kaluga.state.KalugaState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.firstOrNull

internal sealed class AxaLockServiceState : KalugaState {
    object Empty : AxaLockServiceState(), HandleAfterOldStateIsRemoved<AxaLockServiceState> {

        /**
         * Starting from Empty there is nothing to keep, so every device becomes a newly created
         * lock.
         */
        fun found(devices: List<DeviceStateWithLock>) = suspend {
            Found(merge(emptyList(), devices))
        }

        /**
         * Only a Found old state holds locks, so any other previous state needs no cleanup.
         */
        override suspend fun afterOldStateIsRemoved(oldState: AxaLockServiceState) {
            when (oldState) {
                is Found -> {
                    oldState.locks.forEach { lock ->
                        lock.cancel()
                    }
                }
                else -> Unit
            }
        }
    }

    data class Found(val locks: List<AxaLock>) : AxaLockServiceState() {

        val empty = suspend { Empty }

        fun merge(devices: List<DeviceStateWithLock>) = suspend {
            Found(merge(locks, devices))
        }
    }

    private companion object {

        const val TAG = "AxaLockServiceState"

        suspend fun merge(
            existing: List<AxaLock>,
            devices: List<DeviceStateWithLock>,
        ): List<AxaLock> {

            val existingIds = existing.map { it.deviceId }
            val newIds = devices.map { it.deviceId }

            debug(TAG) { "Merging existing locks $existingIds with devices $newIds" }

            val merged = mutableListOf<AxaLock>()

            devices.forEach { deviceWithLock ->
                val deviceId = deviceWithLock.device.axaLockId().firstOrNull()
                // A device counts as new when the first id emitted by axaLockId(), or null if none
                // is emitted, is not among the existing lock ids.
                if (!existingIds.contains(deviceId)) {
                    debug(TAG) { "Adding (with creation) new lock for device: $deviceId" }
                    merged += AxaLock(
                        deviceWithLock.deviceId,
                        deviceWithLock.device,
                        deviceWithLock.lock,
                        Dispatchers.Main + Job(),
                    )
                }
            }

            // Surviving locks follow the new ones. For example, existing [A, B] with devices [B,
            // C] gives [C, B], and A is disconnected and cancelled, if each axaLockId matches its
            // deviceId.
            existing.forEach { lock ->
                if (newIds.contains(lock.deviceId)) {
                    debug(TAG) { "Adding back lock for device: ${lock.deviceId}" }
                    merged.add(
                        lock,
                    )
                } else {
                    debug(TAG) { "Disconnecting lost lock for device: ${lock.deviceId}" }
                    lock.disconnect()
                    lock.cancel()
                }
            }
            return merged.toList()
        }
    }
}
