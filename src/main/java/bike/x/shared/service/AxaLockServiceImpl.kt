package bike.x.shared.service

import bike.x.shared.models.lock.AxaLock
import bike.x.shared.models.lock.AxaLockState
import com.splendo.kaluga.bluetooth.BluetoothService
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Keeps one [AxaLock] per lock device asked for (the lock id is the device id) and waits for the
 * lock to reach the state each action aims at.
 */
class AxaLockServiceImpl : AxaLockService, KoinComponent {

    private val bluetoothService: BluetoothService by inject()
    private val locksService: LocksService by inject()

    private val repo = object : HotStateFlowRepo<AxaLockServiceState>(initialize = { AxaLockServiceState.Empty }) {}

    /**
     * Locks are found when first asked for, so there is nothing to scan for.
     */
    override fun start() = Unit

    override fun stop() {
        repo.launchTakeAndChangeState(repo.coroutineContext, AxaLockServiceState.Found::class) { it.empty }
    }

    override suspend fun connectBlocking(lockId: String) {
        connected(lockId)
    }

    override suspend fun disconnectBlocking(lockId: String) {
        val lock = axaLock(lockId)
        lock.disconnect()
        lock.first { it is AxaLockState.Disconnected }
    }

    /**
     * True once the lock is locked; false when locking times out or the user cancels it.
     */
    override suspend fun lockBlocking(lockId: String): Boolean {
        val lock = connected(lockId)
        val before = lock.stateFlow.value
        lock.lock()
        return lock.first { it is AxaLockState.Connected.Locked || (it is AxaLockState.Connected.Unlocked && it !== before) } is AxaLockState.Connected.Locked
    }

    /**
     * As [lockBlocking]; when finishing (not pausing) the chain must also be plugged in.
     */
    override suspend fun lockWithChainBlocking(lockId: String, isPause: Boolean): Boolean {
        val locked = lockBlocking(lockId)
        return locked && (isPause || (axaLock(lockId).stateFlow.value as? AxaLockState.Connected.Locked)?.isChainPluggedIn() == true)
    }

    override suspend fun unlockBlocking(lockId: String) {
        val lock = connected(lockId)
        val before = lock.stateFlow.value
        lock.unlock()
        lock.first { it is AxaLockState.Connected.Unlocked || (it is AxaLockState.Connected.Locked && it !== before) }
    }

    override fun get(lockId: String): Flow<AxaLockState?> = flow { emitAll(axaLock(lockId)) }

    private suspend fun connected(lockId: String): AxaLock {
        val lock = axaLock(lockId)
        lock.connect()
        lock.first { it is AxaLockState.Connected && it !is AxaLockState.Connected.Pending }
        return lock
    }

    private suspend fun axaLock(lockId: String): AxaLock {
        val state = repo.takeAndChangeState { state ->
            when (state) {
                is AxaLockServiceState.Empty -> state.found(listOf(device(lockId)))
                is AxaLockServiceState.Found ->
                    if (state.locks.any { it.deviceId == lockId }) state.remain()
                    else state.merge(state.locks.map { device(it.deviceId) } + device(lockId))
            }
        }
        return (state as AxaLockServiceState.Found).locks.first { it.deviceId == lockId }
    }

    private fun device(deviceId: String) =
        DeviceStateWithLock(deviceId, bluetoothService.device(deviceId), locksService.lockByDeviceId(deviceId))
}
