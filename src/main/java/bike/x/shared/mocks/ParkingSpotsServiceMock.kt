/*
 * Each flow emits one value, found when the method is called, and then completes.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.service.ParkingSpotsService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Answers from DummyParkingSpots; an unknown id or reference emits null.
 */
class ParkingSpotsServiceMock : ParkingSpotsService {
    override val hasPublicParkingSpots: Flow<Boolean> = flowOf(true)

    override val parkingSpotsWithBikeTypes: Flow<List<ParkingSpot>> = flowOf(DummyParkingSpots.parkingSpots)

    /**
     * With duplicate uids, the first spot in list order is emitted.
     */
    override fun parkingSpot(id: String): Flow<ParkingSpot?> = flowOf(DummyParkingSpots.parkingSpots.find { it.uid == id })

    /**
     * A null ref compares null with each non-null uid, so it emits null.
     */
    override fun parkingSpotByRef(ref: DocumentReference?): Flow<ParkingSpot?> =
        flowOf(DummyParkingSpots.parkingSpots.find { it.uid == ref?.id })
}
