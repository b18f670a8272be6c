/*
 * Reads the active key documents whose lockID equals the given id and wraps each LockKeyData as a
 * LockKey; the list is rebuilt on each snapshot. An empty lockId lists every active key.
 */
package bike.x.shared.service

import bike.x.shared.models.data.LockKey
import bike.x.shared.models.data.LockKeyData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class KeysServiceImpl : KeysService, KoinComponent {

    private val firestoreService: FirestoreService by inject()

    override fun keysForLock(lockId: String): Flow<List<LockKey>> =
        firestoreService.fetchCollectionSnapshot<LockKeyData>(FirestoreService.Category.Keys(lockId))
            .mapLatest { keys -> keys.map(::LockKey) }
}
