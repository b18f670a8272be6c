package bike.x.shared.models.data

import bike.x.shared.models.BikeType
import bike.x.shared.service.LocksService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A bike and the AXA lock it carries; uid is the number the user types.
 */
class Bike(val data: BikeData) : KoinComponent {
    private val locksService: LocksService by inject()

    /**
     * Throws if the data has no document ID.
     */
    val uid: String = data.documentID!!
    val name: String? = data.name
    val type: BikeType = BikeType(data.type)

    /**
     * null when the bike has no lock.
     */
    val lock: Flow<Lock?> by lazy { data.lock?.let { locksService.lockByRef(it) } ?: flowOf(null) }

    // The lock actions go to the bike's current lock; without a lock, lock() gives false.
    suspend fun connect() {
        lock.firstOrNull()?.connect()
    }

    suspend fun unlock() {
        lock.firstOrNull()?.unlock()
    }

    suspend fun lock(isPause: Boolean = false): Boolean = lock.firstOrNull()?.lock(isPause) ?: false

    suspend fun disconnect() {
        lock.firstOrNull()?.disconnect()
    }

    override fun toString(): String = super.toString() + " (id: $uid type: $type lock: ${data.lock?.path})"
}
