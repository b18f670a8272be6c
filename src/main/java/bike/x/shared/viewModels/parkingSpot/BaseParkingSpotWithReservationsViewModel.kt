/*
 * Extends the parking-spot view model with the user's own reservations for that spot.
 * reservationsFlow follows the latest non-null spot state, and the reservation count derived from
 * it feeds the banner title, the free-bike figure and the action button. The action button
 * combines five flows and picks a select-bike button inside the spot or a reserve button outside
 * it. Pressing reserve asks for the Reservations routing state, which is also what shows the
 * create-reservations view. Subclasses supply observeUserSubscription, which is launched on init.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.Plurals
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.UserType
import bike.x.shared.models.view.ParkingSpotButton
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.AuthUserState

import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.BaseHUD

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Base View model holding a reference to a parking spot with additional reservation functionality
 */
sealed class BaseParkingSpotWithReservationsViewModel(
    parkingSpotId: String,
    navigator: ParkingSpotRoutingNavigator = ParkingSpotRoutingNavigator(),
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
) : BaseParkingSpotViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder) {

    /**
     * transformLatest cancels the previous spot's reservation stream when a new state arrives, so
     * only the current state's reservations are emitted; null states are dropped rather than
     * clearing the list.
     */
    protected val reservationsFlow: Flow<List<Reservation>> = parkingSpotStateFlow.filterNotNull().transformLatest {
        emitAll(it.userReservations)
    }

    private val _reservationCountFlow: Flow<Int> = reservationsFlow.mapLatest { it.size }

    val reservations: FlowInitializedObservable<List<Reservation>> =
        reservationsFlow.toInitializedObservable(
            initialValue = emptyList(),
            coroutineScope = coroutineScope,
        )

    /**
     * Stays an empty string until the first reservation count arrives.
     */
    val reservationsTitle: FlowInitializedObservable<String> =
        _reservationCountFlow.mapLatest {
            Plurals.activityBannerActiveReservations(it)
        }.toInitializedObservable(
            initialValue = "",
            coroutineScope = coroutineScope,
        )

    val isCreateReservationsViewVisible: FlowInitializedObservable<Boolean> =
        navigator.routingState.mapLatest {
            it == ParkingSpotRoutingNavigator.RoutingState.Reservations
        }.toInitializedObservable(
            coroutineScope = coroutineScope,
            initialValue = false,
        )

    // Bikes still free once the user's own reservations are taken off
    final override val availableBikesCount: Flow<Int> =
        super.availableBikesCount.combine(_reservationCountFlow) { bikes, count -> bikes - count }

    /**
     * Shows PleaseWaitButton until every combined flow has emitted once; availableBikes here is
     * the override above, already reduced by the user's reservations.
     */
    override val actionButton: FlowInitializedObservable<ParkingSpotButton?> =
        combine(
            isInsideParkingSpotSharedFlow,
            authService.authUserState,
            _reservationCountFlow,
            availableBikesCount,
            activeJourneysFlow.map { it.size },
        ) { isInside, state, reservationCount, availableBikes, journeyCount ->
            val maxJourneysAndReservations = appVariant.getMaxJourneysAndReservations(state)
            if (isInside) {
                // Inside the spot the user may also pick a bike they reserved, e.g. 0 free bikes,
                // 1 reservation, 0 journeys, max 2 gives an enabled button; reaching the journey
                // limit disables it.
                val isEnabled = !(availableBikes <= 0 && reservationCount <= 0 || journeyCount >= maxJourneysAndReservations)
                createSelectBikeButton(isEnabled)
            } else {
                var isEnabled = availableBikes > 0
                // Outside the spot journeys and reservations share one limit, e.g. 1 journey plus
                // 1 reservation with a max of 2 disables reserving even when bikes are free.
                isEnabled = isEnabled && !(journeyCount + reservationCount >= maxJourneysAndReservations)
                createReserveBikeButton(state, isEnabled, availableBikes)
            }
        }.toInitializedObservable(ParkingSpotButton.PleaseWaitButton(), coroutineScope)

    /**
     * Runs after all property initializers above, in the view model's coroutine scope.
     */
    init {
        coroutineScope.launch {
            observeUserSubscription()
        }
    }

    private fun createReserveBikeButton(authState: AuthUserState, isEnabled: Boolean, availableBikeCount: Int): ParkingSpotButton.ReserveBikeButton? {
        // The when is exhaustive over auth state and user type, so a new user type must be placed
        // here; TOMP_RESERVATION users get no reserve button at all (null).
        val show: Boolean = when (authState) {
            is AuthUserState.LoggedIn -> when (authState.user.userType) {
                UserType.REGULAR, UserType.TOMP_DIRECT -> true
                UserType.TOMP_RESERVATION -> false
            }
            AuthUserState.NotLoggedIn -> true
        }
        return if (show) {
            val buttonTitle = if (isEnabled) {
                Strings.parkingSpotButtonReserve
            } else {
                Strings.parkingSpotButtonNoBikes
            }
            val buttonSubtitle = if (isEnabled && availableBikeCount > 0) {
                Strings.reservationAvailableBikes.format(availableBikeCount)
            } else {
                ""
            }
            ParkingSpotButton.ReserveBikeButton(
                clickable = isEnabled,
                titleText = buttonTitle,
                onClick = ::onReserveBikePressed,
                subtitleText = buttonSubtitle,
            )
        } else {
            null
        }
    }

    /**
     * Requests the Reservations routing state, the state that makes
     * isCreateReservationsViewVisible true.
     */
    fun onReserveBikePressed() {
        handleBikeAction(ParkingSpotRoutingNavigator.RoutingState.Reservations)
    }

    /**
     * Override to observe the subscription state of the current user for the current parking spot
     */
    abstract suspend fun observeUserSubscription()
}
