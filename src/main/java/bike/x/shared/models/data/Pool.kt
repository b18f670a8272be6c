/*
 * Wraps a PoolData, exposing its id and name and a lazily opened Firestore query that maps each
 * snapshot of the pool's spots to ParkingSpot objects.
 */
package bike.x.shared.models.data

import bike.x.shared.service.FirestoreService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Pool(data: PoolData) : KoinComponent {
    private val firestoreService: FirestoreService by inject()

    /**
     * Throws if documentID was never set after decoding.
     */
    val uid: String = data.documentID!!
    val name: String = data.name

    /**
     * The active parking spots that point at this pool.
     */
    val parkingSpots: Flow<List<ParkingSpot>> by lazy {
        firestoreService.fetchCollectionSnapshot<ParkingSpotData>(FirestoreService.Category.ParkingSpots(uid))
            .mapLatest { spots -> spots.map { ParkingSpot(it) } }
    }
}
