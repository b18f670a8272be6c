/*
 * Backs a parking spot screen, adding payment-setup routing and a footer text that depends on user
 * type to the reservations base class. It turns the navigator's routing state into a visibility
 * flag and combines proximity, auth state and reservations into the bottom label. For a logged-in
 * user it watches the usable subscriptions to find one that covers this spot, and it leaves
 * payment setup once that subscription can be used. Bike actions run under a system HUD and lead
 * to account selection, the requested destination or payment setup.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.Strings
import bike.x.shared.models.data.UserType
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.AuthUserState
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.hud.HUDStyle
import com.splendo.kaluga.hud.HudConfig
import com.splendo.kaluga.hud.presentDuring
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

class ParkingSpotHybridViewModel(
    parkingSpotId: String,
    navigator: ParkingSpotRoutingNavigator = ParkingSpotRoutingNavigator(),
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
) :
    BaseParkingSpotWithReservationsViewModel(
        parkingSpotId,
        navigator,
        alertBuilder,
        hudBuilder,
    ) {
    /**
     * True only while the routing state is SetupPayment, and false until the navigator emits.
     */
    val isSetupPaymentVisible = navigator.routingState.mapLatest {
        it is ParkingSpotRoutingNavigator.RoutingState.SetupPayment
    }.toInitializedObservable(false, coroutineScope)

    /**
     * Only TOMP_RESERVATION users depend on reservations: with none, they get the Glimble text
     * whatever the proximity. REGULAR, TOMP_DIRECT and logged-out users switch between the
     * choose-bike and reservation texts by proximity alone. The label is empty until all three
     * flows have emitted.
     */
    override val bottomLabelText: FlowInitializedObservable<String> = combine(
        isInsideParkingSpotSharedFlow,
        authService.authUserState,
        reservationsFlow.mapLatest { it.isNotEmpty() },
    ) { inCloseProximity, authUserState, hasReservations ->
        when (authUserState) {
            is AuthUserState.LoggedIn -> when (authUserState.type) {
                UserType.REGULAR,
                UserType.TOMP_DIRECT,
                -> if (inCloseProximity) Strings.parkingSpotChooseBikeText else Strings.reservationBottomText
                UserType.TOMP_RESERVATION -> if (hasReservations) {
                    if (inCloseProximity)
                        Strings.parkingSpotChooseBikeText else Strings.parkingSpotFooterGotoParkingSpot
                } else {
                    Strings.parkingSpotFooterOpenGlimble
                }
            }
            is AuthUserState.NotLoggedIn -> if (inCloseProximity) Strings.parkingSpotChooseBikeText else Strings.reservationBottomText
        }
    }.toInitializedObservable("", coroutineScope)

    /**
     * The matching subscription is recomputed on every subscription list emitted for a logged-in user.
     */
    override suspend fun observeUserSubscription() {
        authService.authUserState.collect { authUserState ->
            when (authUserState) {
                is AuthUserState.LoggedIn -> {
                    // This collect runs inside the outer lambda, so a later auth state is handled
                    // only after this subscription flow finishes.
                    authUserState.user.usableSubscriptions.collect { subscriptions ->
                        // Look for subscription that applies to this parking spot
                        userSubscription.value = subscriptions.filter { currentSubscription ->
                            val subscriptionPlan =
                                currentSubscription.subscriptionPlan.first()
                            // A subscription matches when any pool of its plan lists a spot whose
                            // uid equals parkingSpotId. A null plan or null pools count as no
                            // match, the first match wins, and null is stored when none matches.
                            subscriptionPlan?.pools?.first()
                                .orEmpty().any { pool ->
                                    pool.parkingSpots.first().map { spot -> spot.uid }
                                        .contains(parkingSpotId)
                                }
                        }.firstOrNull()
                        // Close payment setup if necessary
                        val usableSubscription = userSubscription.value
                        // Payment setup is closed only when a matching subscription can be used
                        // and that route is the one shown.
                        if (usableSubscription != null &&
                            usableSubscription.canBeUsed &&
                            navigator.routingState.value is ParkingSpotRoutingNavigator.RoutingState.SetupPayment
                        ) {
                            // The navigator returns to the previously recorded route, or to Root
                            // if none was recorded.
                            navigator.previousRoutingState
                                .value?.let {
                                    navigator.navigate(it)
                                } ?: navigator.navigate(
                                ParkingSpotRoutingNavigator.RoutingState.Root,

                            )
                        }
                    }
                }
                is AuthUserState.NotLoggedIn -> {
                    // Nothing to observe without a user
                }
            }
        }
    }

    override fun handleBikeAction(nextDestination: ParkingSpotRoutingNavigator.RoutingState) {
        coroutineScope.launch {
            // The HUD stays visible for the whole block, and each return@presentDuring ends it
            // early.
            hudBuilder.create(HudConfig(style = HUDStyle.SYSTEM), coroutineScope).presentDuring {
                // Logged-out users are sent through the parent navigator to account selection
                // instead of continuing.
                if (!authService.isLoggedIn) {
                    navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.SelectAccount)
                    return@presentDuring
                }
                // The checks run in order: first whether payment is needed, then whether the user
                // has access. Payment setup is shown only when both are false.
                if (shouldNotPay.first()) {
                    navigator.navigate { nextDestination }
                    return@presentDuring
                }

                if (hasAccess.first()) {
                    navigator.navigate { nextDestination }
                } else {
                    navigator.navigate {
                        ParkingSpotRoutingNavigator.RoutingState.SetupPayment
                    }
                }
            }
        }
    }
}
