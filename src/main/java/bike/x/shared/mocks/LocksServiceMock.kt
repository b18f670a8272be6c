package bike.x.shared.mocks

import bike.x.shared.models.data.Lock
import bike.x.shared.models.data.LockData
import bike.x.shared.service.LocksService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Locks "1" and "2", the ids AxaLockServiceMock knows, each with its id as device id. An unknown
 * id gives an empty flow.
 */
class LocksServiceMock : LocksService {
    private val locks by lazy { listOf("1", "2").map { Lock(LockData(documentID = it, deviceId = it)) } }

    override fun lockById(lockId: String): Flow<Lock> = locks.filter { it.uid == lockId }.asFlow()

    override fun lockByDeviceId(deviceId: String): Flow<Lock> = locks.filter { it.deviceId == deviceId }.asFlow()

    override fun lockByRef(lockRef: DocumentReference): Flow<Lock> = lockById(lockRef.id)
}
