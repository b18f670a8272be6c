/*
 * Drives a parking-spot screen where using a bike can depend on a subscription: it follows the
 * plan tied to the spot and the user's subscription to that plan. On each bike action it decides
 * whether to send the user to account selection, go on to the next destination, or show a
 * missing-subscription alert. observeUserSubscription fills userSubscription and parkingSpotPlan,
 * which the alert later reads to name the plan. The checks in handleBikeAction run in a fixed
 * order under a system HUD, and each one reads only the first current value of its flow.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.Strings
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService
import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.hud.HUDStyle
import com.splendo.kaluga.hud.HudConfig
import com.splendo.kaluga.hud.presentDuring
import com.splendo.kaluga.logging.debug
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class ParkingSpotSubscriptionViewModel constructor(
    parkingSpotId: String,
    navigator: ParkingSpotRoutingNavigator = ParkingSpotRoutingNavigator(),
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder
) : BaseParkingSpotWithReservationsViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder) {

    private val subscriptionsService: SubscriptionsService by inject()

    private val parkingSpotPlan = MutableStateFlow<SubscriptionPlan?>(null)

    /**
     * Shows the choose-bike text while the user is inside the spot and the reservation text
     * otherwise; it is empty until the flow first emits.
     */
    override val bottomLabelText: FlowInitializedObservable<String> =
        isInsideParkingSpotSharedFlow.map {
            if (it) {
                Strings.parkingSpotChooseBikeText
            } else {
                Strings.reservationBottomText
            }
        }.toInitializedObservable("", coroutineScope)

    private val subscriptionPlansService: SubscriptionPlansService by inject()

    override suspend fun observeUserSubscription() {
        // For each plan emitted, the inner collect runs until its flow completes, so a later plan
        // is not handled until the previous subscription flow ends.
        subscriptionPlansService.subscriptionPlanForParkingSpot(parkingSpotId).collect { plan ->
            subscriptionsService.subscriptionForPlan(plan).collect { subscription ->
                userSubscription.value = subscription
                // Stored so the dialog can still name the spot's plan when there is no subscription
                // or its name never arrives.
                parkingSpotPlan.value = plan
            }
        }
    }

    override fun handleBikeAction(nextDestination: ParkingSpotRoutingNavigator.RoutingState) {
        coroutineScope.launch {
            val hud = hudBuilder.create(
                HudConfig(
                    HUDStyle.SYSTEM
                ),
                coroutineScope
            )
            // The HUD stays up only while these checks run. Login is checked first so logged-out
            // users never reach the payment checks, and shouldNotPay comes before hasAccess so
            // spots that need no payment skip the subscription check.
            hud.presentDuring {
                //first scenario = user not logged in
                if (!authService.isLoggedIn) {
                    (navigator.parent ?: return@presentDuring).navigate(
                        HomeRoutingNavigator.RoutingState.SelectAccount
                    )
                    return@presentDuring
                }

                //second scenario = subscription not required
                if (shouldNotPay.first()) {
                    navigator.navigate { nextDestination }
                    return@presentDuring
                }

                //third scenario = user has subscription
                if (hasAccess.first()) {
                    navigator.navigate { nextDestination }
                } else {
                    //fourth scenario = subscription required, but user does not have it
                    showMissingSubscriptionDialog()
                }
            }
        }
    }

    private fun showMissingSubscriptionDialog() {
        // Runs in its own coroutine, so presentDuring returns and hides the HUD while the alert is
        // still waiting for the user.
        coroutineScope.launch {
            // For example, with no subscription and no plan name, the message is formatted with
            // "-".
            val planName = userSubscription.value?.name?.firstOrNull() ?: parkingSpotPlan.value?.name ?: "-"
            val message = Strings.missingSubscriptionDialogText.format(planName)

            val okAction = Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE)

            val alert = alertBuilder.buildAlert(coroutineScope) {
                setTitle(Strings.missingSubscriptionDialogTitle)
                setMessage(message)
                addActions(okAction)
            }

            // show suspends until an action is picked; choosing OK only logs, so closing the alert
            // changes no state.
            val action = alert.show()

            if (action == okAction) {
                debug("OK pressed")
            }
        }
    }
}
