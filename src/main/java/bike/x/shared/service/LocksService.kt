/*
 * Declares lookups that each return a flow of a Lock, found by lock id, device id or Firestore
 * document reference.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Lock
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface LocksService {

    fun lockById(lockId: String): Flow<Lock>

    fun lockByDeviceId(deviceId: String): Flow<Lock>

    fun lockByRef(lockRef: DocumentReference): Flow<Lock>
}
