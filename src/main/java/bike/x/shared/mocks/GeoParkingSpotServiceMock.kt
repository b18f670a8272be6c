/*
 * Gives fixed geofence answers for tests; start and stop do nothing.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.service.GeoParkingSpotService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class GeoParkingSpotServiceMock(
    private var isInside: Boolean = true,
    private val parkingSpotId: String = DummyParkingSpots.parkingSpots[0].uid,
) : GeoParkingSpotService {

    /**
     * Resolved once, at construction, from the given parkingSpotId; it emits null if no dummy spot
     * has that uid.
     */
    override val firstInRangeParkingSpot: Flow<ParkingSpot?> = flowOf(DummyParkingSpots.parkingSpots.firstOrNull {it.uid == parkingSpotId})

    /**
     * Ignores the argument and captures the flag at call time, so setIsInside affects only flows
     * requested afterwards.
     */
    override fun isInside(parkingSpotId: String): Flow<Boolean> = flowOf(isInside)

    override suspend fun start(coroutineScope: CoroutineScope) {

    }

    override suspend fun stop() {

    }

    fun setIsInside(isInside: Boolean) {
        this.isInside = isInside
    }
}
