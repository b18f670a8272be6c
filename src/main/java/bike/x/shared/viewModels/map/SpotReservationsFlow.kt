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
internal suspend fun FlowCollector<List<Reservation?>?>.emitSpotReservations(
    spotWithAllAnchor: Pair<ParkingSpot, MapMarkerState.AllAnchor?>?,
) {
    val reservationsBackToOneMarker =
        spotWithAllAnchor
            ?.first
            ?.userReservations
            ?.mapLatest { reservations -> backToOneMarkerReservations()(reservations) }
            ?.mapLatest { reservations ->
                backToOneMarkerSpot(spotWithAllAnchor)(reservations)
            }
    emitAll(reservationsBackToOneMarker ?: flowOf(null))
}

/**
 * How a marker is anchored; AllAnchor stands for all the bikes of its spot.
 */
sealed class MapMarkerState {
    object AllAnchor : MapMarkerState()
}

// The reservations that belong to a spot at all.
private fun backToOneMarkerReservations(): (List<Reservation>) -> List<Reservation> = { reservations ->
    reservations.filter { it.parkingSpotReference != null }
}

// The reservations at the spot of an all-anchored marker; none for any other marker.
private fun backToOneMarkerSpot(spotWithAllAnchor: Pair<ParkingSpot, MapMarkerState.AllAnchor?>): (List<Reservation>) -> List<Reservation?> = { reservations ->
    if (spotWithAllAnchor.second == null) emptyList() else reservations.filter { it.parkingSpotReference?.id == spotWithAllAnchor.first.uid }
}
