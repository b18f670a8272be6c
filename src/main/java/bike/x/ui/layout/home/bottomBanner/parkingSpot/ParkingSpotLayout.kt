/*
 * Draws the parking spot bottom banner. ParkingSpotLayout picks a view model by app variant and
 * collects its label flows. It then hands those values to a Layout extension, which branches on
 * the view model's runtime type. The reservations variant shows one of three screens: create
 * reservations, select bike, or the details view. The booking variant shows either select bike or
 * the details view. ParkingSpotDetailsLayout builds the details view from a header, a card holding
 * an optional body and action button, and a centred footer label.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.AppVariantType
import bike.x.shared.models.view.ParkingSpotButton
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.parkingSpot.BaseParkingSpotViewModel
import bike.x.shared.viewModels.parkingSpot.BaseParkingSpotWithReservationsViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotBookingViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotHybridViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotSubscriptionViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAlertBuilder
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.util.localHudBuilder
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.common.view.XBIconTextButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.layout.home.bottomBanner.parkingSpot.reservations.CreateReservationsLayout
import bike.x.ui.layout.home.bottomBanner.parkingSpot.selectBike.SelectBikeLayout
import bike.x.ui.layout.payment.SetupPaymentLayout

import com.splendo.kaluga.resources.Image

/**
 * Entry point for one parking spot route: builds the variant-specific view model, wires back
 * handling and delegates drawing to the view model's Layout extension.
 */
@Composable
fun ParkingSpotLayout(
    parkingSpot: HomeRoutingNavigator.RoutingState.ParkingSpot,
    modifier: Modifier = Modifier,
    appVariantType: AppVariantType
) {
    // Both builders must be supplied by an enclosing composition local; the !! throws if either is
    // null, before any view model is built.
    val alertPresenterBuilder = localAlertBuilder.current!!
    val hudBuilder = localHudBuilder.current!!

    // HYBRID, TOMP and REGULAR share the hybrid view model. Every branch gets its own navigator
    // seeded from the routing state's initial state. Remembered per parking spot route, so a
    // recomposition keeps the view model and its navigator.
    val viewModel = remember(parkingSpot, appVariantType) { when (appVariantType) {
        // Because this when is used as an expression, it must cover every AppVariantType, so a new
        // variant cannot compile until it is mapped to a view model here.
        AppVariantType.HYBRID, AppVariantType.TOMP, AppVariantType.REGULAR ->
            ParkingSpotHybridViewModel(
                parkingSpotId = parkingSpot.parkingSpotId,
                navigator = ParkingSpotRoutingNavigator(parkingSpot.initialState),
                alertBuilder = alertPresenterBuilder,
                hudBuilder = hudBuilder
            )
        AppVariantType.SUBSCRIPTION ->
            ParkingSpotSubscriptionViewModel(
                parkingSpotId = parkingSpot.parkingSpotId,
                navigator = ParkingSpotRoutingNavigator(parkingSpot.initialState),
                alertBuilder = alertPresenterBuilder,
                hudBuilder = hudBuilder
            )
        AppVariantType.BOOKING ->
            ParkingSpotBookingViewModel(
                parkingSpotId = parkingSpot.parkingSpotId,
                navigator = ParkingSpotRoutingNavigator(parkingSpot.initialState),
                alertBuilder = alertPresenterBuilder,
                hudBuilder = hudBuilder
            )
    } }

    // The label flows are collected here, outside ViewModelComposable, and passed down as plain
    // parameters, so a change to any of them recomposes from this function.
    val name by viewModel.nameLabel.stateFlow.collectAsState()
    val address by viewModel.addressLabel.stateFlow.collectAsState()
    val distance by viewModel.distanceLabel.stateFlow.collectAsState()
    val description by viewModel.descriptionLabel.stateFlow.collectAsState()
    val footerText by viewModel.bottomLabelText.stateFlow.collectAsState()
    val actionButton by viewModel.actionButton.stateFlow.collectAsState()
    // Thumbnail is read as a plain property rather than a flow, so a later change to it is only
    // picked up when something else recomposes this function.
    val thumbnail = viewModel.thumbnail

    ViewModelComposable(
        viewModel,
        false
    ) {
        // Back handling is enabled only while the view model's shouldHandleBackPress is true, and
        // a press goes to the view model's onBackPressed.
        BackHandler(
            enabled = it.shouldHandleBackPress,
            onBackPressed = it::onBackPressed
        )
        it.Layout(
            modifier = modifier,
            name = name,
            address = address,
            distance = distance,
            description = description,
            footerText = footerText,
            actionButton = actionButton,
            thumbnail = thumbnail
        )
    }
}

/**
 * Draws the setup-payment layout first for the hybrid view model when its flag is set, then
 * chooses the card layout from the runtime type of the view model.
 */
@Composable
fun BaseParkingSpotViewModel.Layout(
    modifier: Modifier,
    name: String,
    address: String,
    distance: String?,
    description: String,
    footerText: String,
    actionButton: ParkingSpotButton?,
    thumbnail: Image?
) {
    when (this) {
        is ParkingSpotHybridViewModel -> {
            val isSetupPaymentVisible by isSetupPaymentVisible.stateFlow.collectAsState()
            if (isSetupPaymentVisible) {
                // Setup payment shares the view model's navigator, so navigation it triggers goes
                // through the same routing state as the rest of the banner.
                SetupPaymentLayout(navigator)
            }
        }
        else -> { /* no-op */ }
    }

    // Branches are tested in order. A view model that matches neither type draws no card; only the
    // setup-payment part above may appear.
    when (this) {
        is BaseParkingSpotWithReservationsViewModel -> {
            // Within this branch this is smart-cast to the reservations type. The call therefore
            // resolves to the more specific Layout overload instead of recursing into this one.
            Layout(
                modifier = modifier,
                name = name,
                address = address,
                distance = distance,
                description = description,
                footerText = footerText,
                actionButton = actionButton,
                thumbnail = thumbnail
            )
        }
        is ParkingSpotBookingViewModel -> {
            // Smart cast selects the ParkingSpotBookingViewModel overload here in the same way.
            Layout(
                modifier = modifier,
                name = name,
                address = address,
                distance = distance,
                description = description,
                footerText = footerText,
                actionButton = actionButton,
                thumbnail = thumbnail
            )
        }
    }
}

/**
 * Shows exactly one screen inside the card. The create-reservations view wins over select bike
 * when both flags are true, and the details view shows only when neither is.
 */
@Composable
fun BaseParkingSpotWithReservationsViewModel.Layout(
    modifier: Modifier,
    name: String,
    address: String,
    distance: String?,
    description: String,
    footerText: String,
    actionButton: ParkingSpotButton?,
    thumbnail: Image?
) {
    val isSelectBikeViewVisible by isSelectBikeViewVisible.stateFlow.collectAsState()
    val isCreateReservationsViewVisible by isCreateReservationsViewVisible.stateFlow.collectAsState()
    RoundedCard(modifier = modifier) {
        if (isCreateReservationsViewVisible) {
            CreateReservationsLayout(parkingSpotId, navigator)
        } else if (isSelectBikeViewVisible) {
            SelectBikeLayout(parkingSpotId, appVariant.type, navigator)
        } else {
            // These flows are collected only while the details view is shown, so the reservation
            // list is not observed behind the other two screens.
            val reservationsTitle by reservationsTitle.stateFlow.collectAsState()
            val reservations by reservations.stateFlow.collectAsState()
            // An empty list asks for the extended image. For example, zero reservations gives
            // extendedThumbnail true, which the details layout passes on as isThumbnail false, so
            // the image takes the space the list would use.
            val showEmptyReservations = reservations.isEmpty()

            ParkingSpotDetailsLayout(
                name = name,
                address = address,
                onAddressLabelPressed = ::onShowDirectionsPressed,
                distance = distance,
                description = description,
                footerText = footerText,
                thumbnail = thumbnail,
                extendedThumbnail = showEmptyReservations,
                actionButton = actionButton,
                body = {
                    if (!reservations.isEmpty()) {
                        // The overview is only composed for a non-empty list, so an empty list
                        // leaves the card with just the action button.
                        ReservationsOverviewLayout(reservationsTitle, reservations)
                    }
                }
            )
        }
    }
}

/**
 * Booking has no reservations: it switches only between bike selection and details, always with
 * the small thumbnail and an empty body.
 */
@Composable
fun ParkingSpotBookingViewModel.Layout(
    modifier: Modifier,
    name: String,
    address: String,
    distance: String?,
    description: String,
    footerText: String,
    actionButton: ParkingSpotButton?,
    thumbnail: Image?
) {
    val isSelectBikeViewVisible by isSelectBikeViewVisible.stateFlow.collectAsState()
    RoundedCard(modifier = modifier) {
        if (isSelectBikeViewVisible) {
            SelectBikeLayout(parkingSpotId, appVariant.type, navigator)
        } else {
            ParkingSpotDetailsLayout(
                name = name,
                address = address,
                onAddressLabelPressed = ::onShowDirectionsPressed,
                distance = distance,
                description = description,
                footerText = footerText,
                thumbnail = thumbnail,
                extendedThumbnail = false,
                actionButton = actionButton,
                body = {}
            )
        }
    }
}

/**
 * Stacks the header, a surface-coloured card holding the caller's body followed by the optional
 * action button, and the footer label, all top and start aligned.
 */
@Composable
fun ParkingSpotDetailsLayout(
    name: String,
    address: String,
    distance: String?,
    description: String,
    thumbnail: Image?,
    extendedThumbnail: Boolean,
    footerText: String,
    actionButton: ParkingSpotButton?,
    body: @Composable () -> Unit,
    onAddressLabelPressed: () -> Unit
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // A null distance is passed to the header as an empty string, since the header takes a
        // non-null value.
        ParkingSpotHeaderLayout(
            name = name,
            address = address,
            distance = distance ?: "",
            description = description,
            image = thumbnail,
            isThumbnail = !extendedThumbnail,
            onAddressPressed = onAddressLabelPressed
        )
        // The card is always composed, even when the body is empty and there is no button.
        NonElevatedRoundedCard(
            modifier = Modifier.fillMaxWidth().padding(LayoutConstants.paddingSmall.dp),
            backgroundColor = localAppColors.current.surfaceColor.composeThemedColor()
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                body()
                // A null button leaves the card with only the body content.
                actionButton?.let {
                    Box(contentAlignment = Alignment.TopStart, modifier = Modifier.padding(LayoutConstants.paddingSmall.dp)) {
                        actionButton.View()
                    }
                }
            }
        }
        BottomLabel(footerText)
    }
}

/**
 * Maps each button kind to a full-width button. Kinds not listed in this when draw nothing.
 */
@Composable
fun ParkingSpotButton.View() {
    when (val buttonActual = this) {
        is ParkingSpotButton.MaxBookingsReachedButton, is ParkingSpotButton.PleaseWaitButton,
        is ParkingSpotButton.ExpiredBookingButton, is ParkingSpotButton.ShowDirectionsButton -> {
            // These four kinds share one look: a title only, enabled by the button's clickable
            // flag.
            XBTextButton(
                text = buttonActual.titleText,
                enabled = buttonActual.clickable,
                onClick = buttonActual.onClick,
                modifier = Modifier.fillMaxWidth()
            )
        }
        is ParkingSpotButton.ReserveBikeButton -> {
            // Reserving adds the subtitle as secondary text under the title.
            XBTextButton(
                text = buttonActual.titleText,
                secondaryText = buttonActual.subtitleText,
                enabled = buttonActual.clickable,
                onClick = buttonActual.onClick,
                modifier = Modifier.fillMaxWidth()
            )
        }
        is ParkingSpotButton.SelectBikeButton -> {
            // The select-bike button is the only one with an icon and custom colours, and its
            // title colour is reused for the icon tint.
            XBIconTextButton(
                text = buttonActual.titleText,
                onClick = buttonActual.onClick,
                enabled = buttonActual.clickable,
                textColor = buttonActual.titleColor,
                icon = buttonActual.icon,
                iconSize = LayoutConstants.iconSizeMedium,
                iconColor = buttonActual.titleColor,
                backgroundColor = buttonActual.backgroundColor,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Footer text in a box of fixed 60dp height with large horizontal padding. Long text is therefore
 * limited to that height rather than growing the banner.
 */
@Composable
fun BottomLabel(
    text: String,
    textStyle: TextStyle = TextStyles.textOnBackground3Small
) {
    Box(
        modifier = Modifier.height(60.dp).fillMaxWidth().padding(horizontal = LayoutConstants.paddingLarge.dp),
    ) {
        XBText(
            text = text,
            style = textStyle.copy(textAlign = TextAlign.CENTER),
            modifier = Modifier.align(alignment = Alignment.Center)
        )
    }
}
