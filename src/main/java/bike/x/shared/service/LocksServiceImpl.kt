/*
 * Resolves locks from Firestore by id, by reference or by Bluetooth device id, all as flows that
 * drop null values.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Lock
import bike.x.shared.models.data.LockData
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LocksServiceImpl : LocksService, KoinComponent {

    private val firestoreService: FirestoreService by inject()

    override fun lockById(lockId: String): Flow<Lock> = lockByRef(FirestoreService.Category.Locks.document(lockId))

    /**
     * Takes the first active lock whose deviceId matches. While none matches, nothing is emitted
     * rather than null, so a collector calling first() waits.
     */
    override fun lockByDeviceId(deviceId: String): Flow<Lock> =
        firestoreService.fetchCollectionSnapshot<LockData>(FirestoreService.Category.Locks) {
            where(FirestoreService.Field.DEVICE_ID.value, deviceId)
        }.mapLatest { locks -> locks.firstOrNull()?.let(::Lock) }.filterNotNull()

    /**
     * A missing document is filtered out, so the flow stays silent until the document exists.
     */
    override fun lockByRef(lockRef: DocumentReference): Flow<Lock> =
        firestoreService.fetchDocumentSnapshot<LockData>(lockRef).filterNotNull().mapLatest(::Lock)
}
