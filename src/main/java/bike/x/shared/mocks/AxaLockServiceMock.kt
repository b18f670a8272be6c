/*
 * Implements AxaLockService without touching any lock. get answers from a fixed table of ids. Both
 * lock calls report true. Every connect, unlock, disconnect, start and stop call returns at once.
 */
package bike.x.shared.mocks

import bike.x.shared.models.lock.AxaLockManager
import bike.x.shared.models.lock.AxaLockState
import bike.x.shared.service.AxaLockService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

class AxaLockServiceMock : AxaLockService {

    /**
     * Created once per instance and shared by every lock state that get returns.
     */
    private val manager = AxaLockManager(emptyFlow(), emptyFlow(), Dispatchers.Main.immediate)

    override fun get(lockId: String): Flow<AxaLockState.Connected?> {
        // Id "1" yields a Locked state and "2" an Unlocked state. Any other id yields null. flowOf
        // then emits that single value and completes.
        val lock = when (lockId) {
            "1" -> AxaLockState.Connected.Locked(manager, 0)
            "2" -> AxaLockState.Connected.Unlocked(manager, 0, false)
            else -> null
        }
        return flowOf(lock)
    }

    override suspend fun connectBlocking(lockId: String) {
        // noop
    }

    override suspend fun unlockBlocking(lockId: String) {
        // noop
    }

    override suspend fun lockBlocking(lockId: String): Boolean {
        return true
    }

    override suspend fun lockWithChainBlocking(lockId: String, isPause: Boolean): Boolean {
        return true
    }

    override suspend fun disconnectBlocking(lockId: String) {
        // noop
    }

    override fun start() {
        // noop
    }

    override fun stop() {
        // noop
    }
}
