/*
 * Holds the reservation-row renderer as a reassignable lambda that defaults to
 * ParkingSpotReservationRow, so other code can swap it.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.runtime.Composable
import bike.x.shared.viewModels.reservation.ReservationRowViewModel

var reservationRowComposable: @Composable (reservationRowViewModel: ReservationRowViewModel) -> Unit =
    { reservationRowViewModel ->
        ParkingSpotReservationRow(reservationRowViewModel)
    }
