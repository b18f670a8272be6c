/*
 * Holds the notification settings screen's state and forwards its navigation actions. Two
 * MutableStateFlows hold the option switches, starting off for active ride and on for nearby
 * parking spot, and are exposed to the view as initialized observables. Nothing here saves or
 * loads these values. Chat visibility comes from the injected AppVariant, and back and chat
 * presses go to the ProfileRoutingNavigator.
 */
package bike.x.shared.viewModels.profile

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.util.safeInject
import bike.x.shared.util.toggle

import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.hud.HUD

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class NotificationsViewModel constructor(
    val alertBuilder: BaseAlertPresenter.Builder,
    val hudBuilder: HUD.Builder,
    private val navigator: ProfileRoutingNavigator
) : BaseViewModel(), KoinComponent {
    private val activeRideOptionStateSource = MutableStateFlow(false)
    private val nearbyParkingSpotOptionStateSource = MutableStateFlow(true)
    private val appVariant by safeInject<AppVariant>()

    /**
     * toggle runs in a launched coroutine, so the new value may reach the observable only after
     * this call returns.
     */
    fun onToggleActiveRide() {
        coroutineScope.launch {
            activeRideOptionStateSource.toggle()
        }
    }

    fun onToggleNearbyParkingSpot() {
        coroutineScope.launch {
            nearbyParkingSpotOptionStateSource.toggle()
        }
    }

    /**
     * Back always returns to the profile Root route, whatever screen opened this one.
     */
    fun onBackPressed() {
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    /**
     * Read once, when the instance is built, so a later change to the variant is not reflected
     * here.
     */
    val isChatButtonVisible = appVariant.isChatEnabled

    val title: String = Strings.notificationsTitleText
    val subTitle: String = Strings.notificationsSubtitleText

    /**
     * Passes the source flow's values to the view, so every toggle shows up here.
     */
    val activeRideOptionState: FlowInitializedObservable<Boolean> = activeRideOptionStateSource.toInitializedObservable(coroutineScope)
    val activeRideOptionTitle: String = Strings.notificationsActiveRideTitle
    val activeRideOptionSubtitle: String = Strings.notificationsActiveRideSubtitle

    val nearbyParkingSpotOptionState: FlowInitializedObservable<Boolean> = nearbyParkingSpotOptionStateSource.toInitializedObservable(coroutineScope)
    val nearbyParkingSpotOptionTitle: String = Strings.notificationsParkingSpotNearbyTitle
    val nearbyParkingSpotOptionSubtitle: String = Strings.notificationsParkingSpotNearbySubtitle
}
