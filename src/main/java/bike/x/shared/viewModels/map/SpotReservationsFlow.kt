package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Reservation
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

/**
 * A null pair, or a spot without userReservations, yields one null emission; otherwise each new
 * list cancels work still pending on the previous one.
 */
internal suspend fun FlowCollector<List<Reservation?>>.emitSpotReservations(
    spotWithAllAnchor: Pair<ParkingSpot, MapMarkerState.AllAnchor?>?,
) {
    val reservationsBackToOneMarker =
        spotWithAllAnchor
            ?.first
            ?.userReservations
            ?.mapLatest { reservationsInRadius -> backToOneMarkerReservations()(reservationsInRadius) }
            ?.mapLatest { reservationsInRadius ->
                backToOneMarkerSpot(spotWithAllAnchor)(reservationsInRadius)
            }
    emitAll(reservationsBackToOneMarker ?: flowOf(null))
}
