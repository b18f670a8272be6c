/*
 * Reads pool documents from Firestore, and every lookup ends in poolByRef.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Pool
import bike.x.shared.models.data.PoolData
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PoolsServiceImpl : PoolsService, KoinComponent {

    private val firestoreService: FirestoreService by inject()

    /**
     * A null reference, or a document that does not exist, yields null instead of failing.
     */
    override fun poolByRef(ref: DocumentReference?): Flow<Pool?> =
        ref?.let { firestoreService.fetchDocumentSnapshot<PoolData>(it).mapLatest { data -> data?.let(::Pool) } }
            ?: flowOf(null)

    /**
     * If the spot's pool reference is null, the flow gives just null.
     */
    override fun pool(parkingSpot: ParkingSpot): Flow<Pool?> = poolByRef(parkingSpot.data.pool)

    override fun pool(id: String): Flow<Pool?> = poolByRef(FirestoreService.Category.Pools.document(id))
}
