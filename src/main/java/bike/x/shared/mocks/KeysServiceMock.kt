package bike.x.shared.mocks

import bike.x.shared.models.data.LockKey
import bike.x.shared.service.KeysService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Only lock "1" has a key, the dummy one.
 */
class KeysServiceMock : KeysService {
    override fun keysForLock(lockId: String): Flow<List<LockKey>> =
        flowOf(listOf(DummyKeys.keyData).filter { it.lockID == lockId }.map { LockKey(it) })
}
