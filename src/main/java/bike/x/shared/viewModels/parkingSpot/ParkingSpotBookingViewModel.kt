/*
 * Drives the booking variant of the parking-spot screen by combining four flows into its action
 * button and footer text: whether the user is inside the spot, the auth state, the booking state
 * from an injected repository, and the number of active journeys. Both outputs are observables
 * started on the inherited coroutine scope, and each has a placeholder value until every source
 * flow has emitted. Bike actions from the base class go straight to the navigator.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.Strings
import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.models.view.ParkingSpotButton
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.AuthUserState

import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.InitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.hud.BaseHUD

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.inject

class ParkingSpotBookingViewModel(parkingSpotId: String,
                                  navigator: ParkingSpotRoutingNavigator = ParkingSpotRoutingNavigator(),
                                  alertBuilder: BaseAlertPresenter.Builder,
                                  hudBuilder: BaseHUD.Builder) : BaseParkingSpotViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder) {

    /**
     * The repository is resolved lazily by Koin, but the next line reads it while the object is
     * being built, so Koin must already be started when this view model is constructed.
     */
    private val bookingStateRepo: BookingStateRepo by inject()

    private val bookingState = bookingStateRepo.stateFlow

    /**
     * Recomputed whenever any source emits. A user who is not logged in gets no button at all, and
     * the booking state decides the button only for logged-in users.
     */
    override val actionButton: InitializedObservable<ParkingSpotButton?> = combine(
        isInsideParkingSpotSharedFlow,
        authService.authUserState,
        bookingState,
        activeJourneysFlow.mapLatest { it.size }
    ) { isInside, authState, bookingState, activeJourneysCount ->
        when (authState) {
            AuthUserState.NotLoggedIn -> null
            is AuthUserState.LoggedIn -> when (bookingState) {
                // Branch order matters: NotStarted and Expired are matched before the general
                // Valid branch. That branch therefore only receives the other valid states, such
                // as Started and Expiring, which get the capacity-based button.
                BookingState.Invalid, BookingState.Loading -> ParkingSpotButton.PleaseWaitButton()
                is BookingState.Valid.NotStarted ->
                    ParkingSpotButton.ShowDirectionsButton { onShowDirectionsPressed() }
                is BookingState.Valid.Expired -> ParkingSpotButton.ExpiredBookingButton()
                is BookingState.Valid -> createActiveBookingButton(bookingState.booking.maxBookingsAllowed, activeJourneysCount, isInside)
            }
        }
    }.toInitializedObservable(ParkingSpotButton.PleaseWaitButton(), coroutineScope)

    /**
     * Unlike the button, the footer ignores the auth state. It stays empty while the booking is
     * loading or invalid, and otherwise picks the inside or outside wording for each valid stage.
     */
    override val bottomLabelText: FlowInitializedObservable<String> =
        combine(
            isInsideParkingSpotSharedFlow,
            bookingState
        ) { isInside, bookingState ->
            when (bookingState) {
                BookingState.Invalid, BookingState.Loading -> ""
                is BookingState.Valid.NotStarted ->
                    if (isInside) Strings.parkingSpotFooterBookingNotStartedInside else Strings.parkingSpotFooterBookingNotStartedOutside
                is BookingState.Valid.Started ->
                    if (isInside) Strings.parkingSpotFooterBookingStartedInside else Strings.parkingSpotFooterBookingStartedOutside
                is BookingState.Valid.Expiring ->
                    if (isInside) Strings.parkingSpotFooterBookingExpiringInside else Strings.parkingSpotFooterBookingExpiringOutside
                is BookingState.Valid.Expired ->
                    if (isInside) Strings.parkingSpotFooterBookingExpiredInside else Strings.parkingSpotFooterBookingExpiredOutside
            }
        }.toInitializedObservable("", coroutineScope)

    /**
     * The requested routing state is handed to the navigator unchanged.
     */
    override fun handleBikeAction(nextDestination: ParkingSpotRoutingNavigator.RoutingState) {
        navigator.navigate { nextDestination }
    }

    /**
     * There is room for a booking while active journeys are fewer than the allowed maximum. For
     * example, with max 2 and 1 active, 2 − 1 = 1 > 0, so an inside user gets the select-bike
     * button and an outside user gets directions. With max 1 and 1 active, the result is 0, so
     * MaxBookingsReached is shown wherever the user is.
     */
    private fun createActiveBookingButton(maxBookingsAllowed: Int, activeJourneysCount: Int, isInside: Boolean): ParkingSpotButton {
        val hasSpaceForBooking = maxBookingsAllowed - activeJourneysCount > 0
        return when {
            hasSpaceForBooking && isInside ->
                createSelectBikeButton(true)
            hasSpaceForBooking && !isInside ->
                ParkingSpotButton.ShowDirectionsButton { onShowDirectionsPressed() }
            !hasSpaceForBooking ->
                ParkingSpotButton.MaxBookingsReachedButton()
            else -> throw Exception("Invalid state")
        }
    }
}
