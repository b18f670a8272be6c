/*
 * Builds the reserve-bikes panel for one parking spot from a CreateReservationsViewModel: a title
 * with a close button, one row per bike type with its count and minus and plus buttons, and a
 * reserve button. The rows and the reserve button's enabled flag are collected as state. Every
 * press goes straight to the view model, and the layout shows whatever rows it emits next.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot.reservations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.Strings
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.reservation.CreateReservationsViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.view.XBIconButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTitleText
import com.splendo.kaluga.resources.tinted

/**
 * Reserving bikes at the parking spot: a count per bike type, changed with minus and plus.
 */
@Composable
fun CreateReservationsLayout(parkingSpotId: String, navigator: ParkingSpotRoutingNavigator) {
    // Keyed on parkingSpotId only, so a new spot id builds a new view model, while a new navigator
    // on its own keeps the old one.
    val viewModel = remember(parkingSpotId) { CreateReservationsViewModel(parkingSpotId, navigator) }
    ViewModelComposable(viewModel, isLeaf = true) {
        val rows by it.rows.stateFlow.collectAsState()
        val isReserveButtonEnabled by it.isReserveButtonEnabled.stateFlow.collectAsState()
        val color = LocalAppColors.current.onBackground
        Column(
            Modifier.fillMaxWidth().padding(LayoutConstants.paddingMedium.dp),
            Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
        ) {
            // Both children align inside one full-width Box, so the title stays centred across the
            // whole width and the close button overlaps its right end instead of pushing it aside.
            Box(Modifier.fillMaxWidth()) {
                XBTitleText(it.title, Modifier.align(Alignment.Center))
                XBIconButton(Images.close.tinted(color), it::onClosePressed, Modifier.align(Alignment.CenterEnd), contentDescription = Strings.closeButtonTitle)
            }
            // Rows carry no key, so they are matched by position when the list changes.
            rows.forEach { row ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        XBText(row.title)
                        XBText(row.availableText, style = TextStyles.textOnBackground3Small)
                    }
                    // Each lambda captures this row's bikeType, so the press applies to that type.
                    // The row's canDecrease and canIncrease flags disable the buttons at the
                    // limits the view model sets.
                    XBIconButton(Images.minus.tinted(color), { it.onDecreasePressed(row.bikeType) }, enabled = row.canDecrease, contentDescription = Strings.decreaseButtonTitle)
                    XBText(row.count.toString())
                    XBIconButton(Images.plus.tinted(color), { it.onIncreasePressed(row.bikeType) }, enabled = row.canIncrease, contentDescription = Strings.increaseButtonTitle)
                }
            }
            XBTextButton(it.reserveButtonTitle, it::onReservePressed, Modifier.fillMaxWidth(), isReserveButtonEnabled)
        }
    }
}
