/*
 * Streams the keys stored for one lock as a list.
 */
package bike.x.shared.service

import bike.x.shared.models.data.LockKey
import kotlinx.coroutines.flow.Flow

interface KeysService {
    fun keysForLock(lockId: String): Flow<List<LockKey>>
}
