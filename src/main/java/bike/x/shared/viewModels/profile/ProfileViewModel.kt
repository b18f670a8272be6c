/*
 * Backs the profile screen. Label texts and variant flags are read once when it is constructed.
 * Visibility of the account, payment, notification and subscription panels follows the navigator's
 * routing state, and the row presses move that state. Sign-out first checks for active journeys,
 * then either shows an information alert or asks for confirmation before signing out under a HUD.
 * Services come from Koin and are resolved during construction, because field initializers read
 * them, so they must be registered before the view model is created.
 */
package bike.x.shared.viewModels.profile

import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppVariant
import bike.x.shared.models.AppVariantType
import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.models.support.Support
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.service.JourneysService
import bike.x.shared.service.UserAuthService
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The navigator defaults to a fresh one at Root, so every panel flag starts false until another
 * state is navigated to.
 */
class ProfileViewModel(
    private val alertBuilder: BaseAlertPresenter.Builder,
    private val hudBuilder: BaseHUD.Builder,
    val navigator: ProfileRoutingNavigator = ProfileRoutingNavigator(
        ProfileRoutingNavigator.RoutingState.Root
    )
) : BaseViewModel(), KoinComponent {

    private val appConfig: AppConfig by inject()
    private val appVariant: AppVariant by inject()
    private val authService: UserAuthService by inject()
    private val journeyService: JourneysService by inject()
    private val externalAppService: ExternalAppHandler by inject()

    /**
     * Null values are dropped, so flows built from this emit nothing while nobody is logged in.
     */
    private val user: Flow<User> = authService.loggedInUser.filterNotNull()

    val isChatButtonVisible: Boolean = appVariant.isChatEnabled

    val title: String = Strings.profileTitleText
    val text: String = Strings.profileSubtitleText
    /**
     * The configured version is inserted into the format string once; later config changes are not
     * reflected.
     */
    val appVersionLabelText: String = Strings.appVersionFormat.format(appConfig.version)
    val accountLabelText: String = Strings.accountTitleText
    val accountDetailsLabelText: String = Strings.profileAccountSubtitleText
    val paymentLabelText: String = Strings.paymentTitleText
    val paymentDetailsLabelText: String = Strings.profilePaymentSubtitleText
    val subscriptionLabelText: String = Strings.subscriptionTitleText
    val subscriptionDetailsLabelText: String = Strings.profileSubscriptionSubtitleText
    val notificationsLabelText: String = Strings.notificationsTitleText
    val notificationsDetailsLabelText: String = Strings.profileNotificationSubtitleText
    val signOutButtonTitle: String = Strings.profileSignOutText

    /**
     * True only while the routing state is exactly Account; the initial false covers the time
     * before the first routing state is collected.
     */
    val isAccountVisible: FlowInitializedObservable<Boolean> = navigator.routingState
        .mapLatest { it is ProfileRoutingNavigator.RoutingState.Account }
        .toInitializedObservable(false, coroutineScope)

    val isPaymentsVisible: FlowInitializedObservable<Boolean> = navigator.routingState
        .mapLatest { it is ProfileRoutingNavigator.RoutingState.Payments }
        .toInitializedObservable(false, coroutineScope)

    val isNotificationsVisible: FlowInitializedObservable<Boolean> = navigator.routingState
        .mapLatest { it is ProfileRoutingNavigator.RoutingState.Notifications }
        .toInitializedObservable(false, coroutineScope)

    val isSubscriptionsVisible: FlowInitializedObservable<Boolean> = navigator.routingState
        .mapLatest { it is ProfileRoutingNavigator.RoutingState.Subscriptions }
        .toInitializedObservable(false, coroutineScope)

    /**
     * A null list and an empty list both disable support, matching supportTexts falling back to an
     * empty list.
     */
    val isSupportEnabled: Boolean = appVariant.supportMethods?.isNotEmpty() ?: false
    val supportNeedHelpText: String = Strings.profileSupportNumberNeedHelpText
    val supportTexts: List<Support> = appVariant.supportMethods ?: emptyList()

    /**
     * flatMapLatest follows the newest logged-in user and stops listening to the previous user's
     * flag when the user changes.
     */
    private val _requiresPaymentInfo = user.flatMapLatest { it.requiresPaymentInfo }

    /**
     * Stays false while no user is logged in, because the user flow emits nothing then.
     */
    val requiresPaymentInfo = _requiresPaymentInfo.toInitializedObservable(initialValue = false, coroutineScope = coroutineScope)

    val isSubscriptionsRowVisible: Boolean = appVariant.type == AppVariantType.SUBSCRIPTION

    /**
     * Repeated journey lists with the same emptiness are collapsed; only the first value is read
     * when sign-out is pressed.
     */
    private val hasJourneys = journeyService.activeJourneys.mapLatest { it.isNotEmpty() }.distinctUntilChanged()

    fun onAccountPressed() {
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Account)
    }

    fun onPaymentPressed() {
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Payments)
    }

    fun onNotificationsPressed() {
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Notifications)
    }

    fun onSubscriptionsPressed() {
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Subscriptions)
    }

    fun onSignOutPressed() {
        // first() suspends until activeJourneys emits once, so the alert may be delayed until
        // journey data is available.
        coroutineScope.launch {
            // Signing out is not offered while a journey is still active
            if (hasJourneys.first()) {
                alertBuilder.buildAlert(coroutineScope) {
                    setTitle(Strings.profileSignOutText)
                    setMessage(Strings.profileSignOutActiveJourneyText)
                    setNeutralButton(Strings.okText)
                }.showAsync {}
            } else {
                alertBuilder.buildAlert(coroutineScope) {
                    setTitle(Strings.profileSignOutText)
                    // signOut suspends, so the button action launches it in the view model's scope
                    // instead of calling it directly.
                    setPositiveButton(Strings.profileSignOutText) {
                        coroutineScope.launch { signOut() }
                    }
                    setNegativeButton(Strings.cancelText)
                }.showAsync {}
            }
        }
    }

    fun onClosePressed() {
        // With no parent navigator this does nothing, and the profile stays open.
        navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    private suspend fun signOut() {
        // The HUD is visible for as long as authService.signOut runs and is dismissed when it
        // returns.
        hudBuilder.build(coroutineScope).presentDuring {
            authService.signOut()
        }
    }

    fun onSupportTapped(support: Support) {
        // Taps are ignored unless the variant lists at least one support method, even if a Support
        // value is passed in.
        if (isSupportEnabled) externalAppService.handleSupport(support)
    }
}
