/*
 * Serves one fixed location, built once from the first dummy parking spot, through both
 * currentLocation and getKnownLocationOrNull.
 */
package bike.x.shared.mocks

import bike.x.shared.service.LocationService
import com.splendo.kaluga.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf

/**
 * Always at the first dummy parking spot; start and stop change nothing.
 */
class LocationServiceMock : LocationService {
    /**
     * Indexing [0] throws at construction if parkingSpotsData is empty.
     */
    private val location = DummyParkingSpots.parkingSpotsData[0].location.geopoint.let {
        Location.KnownLocation(it.latitude, it.longitude, Location.Time(0))
    }

    override val currentLocation: StateFlow<Location?> = MutableStateFlow(location)

    /**
     * Each call returns a fresh single-value flow that then completes, unlike the state flow
     * above.
     */
    override suspend fun getKnownLocationOrNull(): Flow<Location.KnownLocation?> = flowOf(location)

    override fun start(scope: CoroutineScope) {
        // noop
    }

    override fun stop() {
        // noop
    }
}
