/*
 * Forwards a parking spot's bikes into the caller's collector each time its bike flow changes; a
 * null spot yields a single null.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

class ParkingSpotBikesFlowMapper {

    suspend operator fun invoke(collector: FlowCollector<Any?>, spot: ParkingSpot?) {
        collector.emitAll(
            spot?.let {
                // mapLatest drops work on an older bike list once a newer one arrives; a spot
                // whose backToOne flag is false always maps to an empty list.
                it.bikesFlow.mapLatest {
                    it.backToOneMarkerBikes(spot)
                }
            } ?: flowOf(null)
        )
    }
}

/**
 * The bikes a back-to-one spot shows on its marker; none for any other spot.
 */
private fun List<Bike>.backToOneMarkerBikes(spot: ParkingSpot): List<Bike> = if (spot.backToOne) this else emptyList()
