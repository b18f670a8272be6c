package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface ParkingSpotsService {
    /**
     * Whether any active parking spot can be seen without signing in.
     */
    val hasPublicParkingSpots: Flow<Boolean>
    val parkingSpotsWithBikeTypes: Flow<List<ParkingSpot>>
    fun parkingSpot(id: String): Flow<ParkingSpot?>
    fun parkingSpotByRef(ref: DocumentReference?): Flow<ParkingSpot?>
}
