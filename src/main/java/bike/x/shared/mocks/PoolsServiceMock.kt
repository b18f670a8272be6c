package bike.x.shared.mocks

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Pool
import bike.x.shared.models.data.PoolData
import bike.x.shared.service.PoolsService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * One pool per pool the dummy parking spots name, with that name as id; an unknown one emits null.
 */
class PoolsServiceMock : PoolsService {
    private val pools = DummyParkingSpots.parkingSpotsData.mapNotNull { it.pool?.id }.distinct().map {
        Pool(PoolData(documentID = it, name = it))
    }

    override fun poolByRef(ref: DocumentReference?): Flow<Pool?> = flowOf(pools.find { it.uid == ref?.id })

    override fun pool(parkingSpot: ParkingSpot): Flow<Pool?> = poolByRef(parkingSpot.data.pool)

    override fun pool(id: String): Flow<Pool?> = flowOf(pools.find { it.uid == id })
}
