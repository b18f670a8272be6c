/*
 * Decides which parking spots the user is at by combining three live inputs: the spot list, the
 * current location and the found beacon ids. A new value from any of them refilters the whole
 * list, and both public flows derive from that filtered list. start turns on location updates and
 * beacon monitoring, while stop only stops the beacons.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.util.distanceTo
import com.splendo.kaluga.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A parking spot is in range when the current location lies within its arrival radius around its
 * geopoint, or when one of its beacons is found.
 */
class GeoParkingSpotServiceImpl : GeoParkingSpotService, KoinComponent {

    private val locationService: LocationService by inject()
    private val parkingSpotsService: ParkingSpotsService by inject()
    private val beaconsService: BeaconsService by inject()

    /**
     * combine emits nothing until all three inputs have produced a value. With an unknown
     * location, beacons can still match, and a spot with null beaconIds counts as having none.
     */
    private val inRangeParkingSpots: Flow<List<ParkingSpot>> = combine(
        parkingSpotsService.parkingSpotsWithBikeTypes,
        locationService.currentLocation,
        beaconsService.foundBeacons,
    ) { parkingSpots, location, beacons ->
        parkingSpots.filter { parkingSpot ->
            (location is Location.KnownLocation &&
                distanceTo(location, parkingSpot.location.geopoint) <= parkingSpot.location.arrivalRadius) ||
                parkingSpot.location.beaconIds.orEmpty().any { it in beacons }
        }
    }

    /**
     * Order follows the spot list, so the first in-range spot in that list wins when several
     * match.
     */
    override val firstInRangeParkingSpot: Flow<ParkingSpot?> = inRangeParkingSpots.mapLatest { it.firstOrNull() }

    /**
     * Emits again on every refilter, even when the answer for this id stays the same.
     */
    override fun isInside(parkingSpotId: String): Flow<Boolean> =
        inRangeParkingSpots.mapLatest { parkingSpots -> parkingSpots.any { it.uid == parkingSpotId } }

    override suspend fun start(coroutineScope: CoroutineScope) {
        locationService.start(coroutineScope)
        beaconsService.start()
    }

    override suspend fun stop() {
        beaconsService.stop()
    }
}
