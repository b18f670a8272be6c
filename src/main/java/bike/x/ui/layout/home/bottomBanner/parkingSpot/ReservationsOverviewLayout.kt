/*
 * Lists reservations under a title, building one ReservationRowViewModel per reservation and
 * handing each to a shared row composable through ViewModelComposable. ParkingSpotReservationRow
 * lays out one such view model: the title on the left, an expiry caption and a live time label on
 * the right, and then a cancel link that calls back into the view model.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.data.Reservation
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.reservation.ReservationRowViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.view.XBLinkButton
import bike.x.ui.common.view.XBText

/**
 * The title, then one row per reservation, each with its own view model.
 */
@Composable
fun ReservationsOverviewLayout(title: String, reservations: List<Reservation>) = Column(
    Modifier.fillMaxWidth().padding(horizontal = LayoutConstants.paddingMedium.dp, vertical = LayoutConstants.paddingSmall.dp),
    Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
) {
    XBText(title, style = TextStyles.textOnBackground2Medium)
    reservations.forEach { reservation ->
        key(reservation) {
            // This sits inside key(reservation), so remember holds one view model per reservation
            // value. Reordering the list keeps each row's view model, and a reservation that
            // leaves the list drops its own.
            val viewModel = remember { ReservationRowViewModel(reservation) }
            ViewModelComposable(viewModel, isLeaf = true, body = reservationRowComposable)
        }
    }
}

@Composable
fun ParkingSpotReservationRow(viewModel: ReservationRowViewModel) {
    // Only the time label is collected as state, so only its emissions recompose the row; the
    // other texts are read once, when the row composes.
    val timeLabelText by viewModel.timeLabelText.stateFlow.collectAsState()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the title all leftover width, which pushes the labels and the cancel link
        // to the end.
        XBText(viewModel.titleText, Modifier.weight(1f), TextStyles.reservationRowTitle)
        Column(horizontalAlignment = Alignment.End) {
            XBText(viewModel.expiresInLabelText, style = TextStyles.reservationRowTopRightTitle)
            XBText(timeLabelText, style = TextStyles.reservationRowValue)
        }
        XBLinkButton(viewModel.cancelButtonTitle, viewModel::onCancelPressed, style = TextStyles.textErrorSmall)
    }
}
