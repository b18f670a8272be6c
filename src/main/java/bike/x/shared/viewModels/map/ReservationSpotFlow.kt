/*
 * Forwards the reservation's parking spot flow to the collector; when there is none, as for a null
 * reservation, one null is emitted.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Reservation
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<ParkingSpot?>.emitReservationSpot(reservation: Reservation?) {
    val spot = reservation?.parkingSpot
    emitAll(spot ?: flowOf(null))
}
