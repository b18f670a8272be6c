/*
 * Builds the bike selection banner for a parking spot. SelectBikeLayout remembers one
 * FocusRequester and creates a view model that matches the app variant. It hands both to
 * ViewModelComposable, whose content is selectBikeLayoutLambda. SelectBikeRoundedCardHeader and
 * PaymentInfoLayout are separate pieces: a title with an optional close button, and billing rows
 * read from the view model's state flow.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot.selectBike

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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import bike.x.shared.models.AppVariantType
import bike.x.shared.models.view.InfoItem
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.selectBike.BaseSelectBikeViewModel
import bike.x.shared.viewModels.selectBike.SelectBikeBookingViewModel
import bike.x.shared.viewModels.selectBike.SelectBikeViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.LocalKeyboardBuilder
import bike.x.ui.common.view.XBIconButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTitleText

import com.splendo.kaluga.keyboard.ComposeFocusHandler
import com.splendo.kaluga.resources.tinted

@Composable
fun SelectBikeLayout(parkingSpotId: String, appVariantType: AppVariantType, navigator: ParkingSpotRoutingNavigator) {
    // The view model focuses the bike number field through this requester.
    val focusRequester = remember { FocusRequester() }
    // The same focusRequester goes to both the view model factory and the content lambda, so the
    // view model's focus handler and the layout share one requester.
    ViewModelComposable(
        viewModel = createSelectBikeViewModel(parkingSpotId, appVariantType, navigator, focusRequester),
        false
    ) { selectBikeLayoutLambda(it, focusRequester) }
}

@Composable
fun SelectBikeRoundedCardHeader(onCrossPressed: () -> Unit, isCloseButtonVisible: Boolean, text: String) {
    // The title is centred and the close button is pinned top end in the same Box, so the two
    // overlap rather than sit side by side.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        XBTitleText(
            text = text,
            modifier = Modifier.align(Alignment.Center)
                .padding(top = LayoutConstants.paddingMediumLarge.dp)
        )
        // When hidden, only the title is drawn and onCrossPressed is never reached.
        if (isCloseButtonVisible) {
            XBIconButton(
                icon = Images.close.tinted(LocalAppColors.current.onBackground),
                modifier = Modifier.align(Alignment.TopEnd),
                onClick = onCrossPressed
            )
        }
    }
}

@Composable
fun SelectBikeViewModel.PaymentInfoLayout() {
    // collectAsState recomposes the column whenever the flow emits a new list; an empty list
    // renders an empty padded column.
    val items by billingInfoItems.stateFlow.collectAsState()
    Column(
        modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp, vertical = LayoutConstants.paddingMedium.dp),
        verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
        horizontalAlignment = Alignment.Start
    ) {
        items.forEach {
            Layout(it)
        }
    }
}

@Composable
private fun Layout(item: InfoItem) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(LayoutConstants.paddingMediumLarge.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Weights 4 and 1 split the width left after spacing: with 250dp left, the primary text
        // gets 200dp and the secondary 50dp.
        XBText(
            modifier = Modifier.weight(4f),
            text = item.primaryText,
            style = item.primaryTextStyle
        )
        XBText(
            modifier = Modifier.weight(1f),
            text = item.secondaryText,
            style = item.secondaryTextStyle
        )
    }
}

@Composable
private fun createSelectBikeViewModel(parkingSpotId: String, appVariantType: AppVariantType, navigator: ParkingSpotRoutingNavigator, focusRequester: FocusRequester): BaseSelectBikeViewModel {
    // A new handler is built on every recomposition, but remember below keeps only the view model
    // built with the first one.
    val focusHandler = ComposeFocusHandler(focusRequester)
    // The !! throws if no keyboard builder is provided through the composition local.
    val keyboardBuilder = LocalKeyboardBuilder.current!!
    // remember has no keys, so later changes to parkingSpotId, appVariantType or navigator do not
    // rebuild the view model.
    return remember {
        // BOOKING gets the booking view model; the four other variants share SelectBikeViewModel.
        when (appVariantType) {
            AppVariantType.REGULAR,
            AppVariantType.SUBSCRIPTION,
            AppVariantType.TOMP,
            AppVariantType.HYBRID -> {
                SelectBikeViewModel(
                    parkingSpotId = parkingSpotId,
                    editTextFocusHandler = focusHandler,
                    navigator = navigator,
                    keyboardManagerBuilder = keyboardBuilder
                )
            }
            AppVariantType.BOOKING -> {
                SelectBikeBookingViewModel(
                    parkingSpotId = parkingSpotId,
                    editTextFocusHandler = focusHandler,
                    navigator = navigator,
                    keyboardManagerBuilder = keyboardBuilder
                )
            }
        }
    }
}
