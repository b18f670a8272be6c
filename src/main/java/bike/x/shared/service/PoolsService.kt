/*
 * Resolves a pool as a flow, from a document reference, from the pool a parking spot refers to, or
 * from a pool id.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Pool
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface PoolsService {
    fun poolByRef(ref: DocumentReference?): Flow<Pool?>
    fun pool(parkingSpot: ParkingSpot): Flow<Pool?>
    fun pool(id: String): Flow<Pool?>
}
