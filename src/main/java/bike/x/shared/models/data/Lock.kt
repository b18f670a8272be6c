/*
 * Wraps one lock record, taking its uid and deviceId from LockData and pulling its services from
 * Koin at construction. The state flow maps each AXA lock state through asLockState, passing
 * whether the variant requires a chain lock and whether the device is outside any in-range parking
 * spot, and a null state becomes DISCONNECTED. Connect, unlock, lock and disconnect each delegate
 * to the AXA service by deviceId.
 */
package bike.x.shared.models.data

import bike.x.shared.models.AppVariant
import bike.x.shared.models.lock.AxaLockState
import bike.x.shared.models.lock.asLockState
import bike.x.shared.service.AxaLockService
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.KeysService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class Lock(data: LockData) : KoinComponent {

    enum class LockState {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED,
        LOCKING,
        LOCKED,
        UNLOCKING,
        UNLOCKED,
        WAITING_FOR_USER,
    }

    private val appVariant: AppVariant = get()
    private val axaLockService: AxaLockService = get()
    private val geoParkingSpotService: GeoParkingSpotService = get()
    private val keysService: KeysService = get()

    /**
     * Throws a NullPointerException at construction when documentID is null.
     */
    val uid: String = data.documentID!!
    val deviceId: String = data.deviceId

    val keys: Flow<List<LockKey>> = keysService.keysForLock(uid)
    /**
     * mapLatest cancels a parking-spot check that is still running when a newer lock state
     * arrives.
     */
    val state: Flow<LockState> = axaLockService.get(deviceId).mapLatest { axaState: AxaLockState? ->
        val isOutside = !isInsideValidParkingSpot()
        axaState?.asLockState(
            appVariant.requiresChainLock,
            isOutside,
        ) ?: LockState.DISCONNECTED
    }

    /**
     * Reads only the first emitted value, so a null first value or an empty flow counts as
     * outside.
     */
    private suspend fun isInsideValidParkingSpot(): Boolean =
        geoParkingSpotService.firstInRangeParkingSpot.firstOrNull() != null

    suspend fun connect() {
        axaLockService.connectBlocking(deviceId)
    }

    suspend fun unlock() {
        axaLockService.unlockBlocking(deviceId)
    }

    /**
     * Only the chain-lock path uses isPause; the plain lock path ignores it.
     */
    suspend fun lock(isPause: Boolean): Boolean =
        if (appVariant.requiresChainLock) axaLockService.lockWithChainBlocking(deviceId, isPause)
        else axaLockService.lockBlocking(deviceId)

    suspend fun disconnect() {
        axaLockService.disconnectBlocking(deviceId)
    }

    override fun toString(): String {
        return super.toString() + " (id: $uid, lock: $deviceId)"
    }
}
