package bike.x.shared.service

import bike.x.shared.models.lock.AxaLockState
import kotlinx.coroutines.flow.Flow

/**
 * Service for connecting to locks and managing lock state
 */
interface AxaLockService {

    fun start()

    fun stop()

    /**
     * Opens a connection to the lock
     */
    suspend fun connectBlocking(lockId: String)

    /**
     * Closes a connection to the lock
     */
    suspend fun disconnectBlocking(lockId: String)

    /**
     * Writes the close command value to the lock
     */
    suspend fun lockBlocking(lockId: String): Boolean

    /**
     * Writes the close command value to the lock
     */
    suspend fun lockWithChainBlocking(lockId: String, isPause: Boolean): Boolean

    /**
     * Writes the open command value to the lock
     */
    suspend fun unlockBlocking(lockId: String)

    /**
     * Gets the current state of a lock
     */
    fun get(lockId: String): Flow<AxaLockState?>
}
