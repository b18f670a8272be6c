/*
 * Decides where the home screen goes for a booking-based flow by combining auth state, the
 * expired-deeplink flag, the permissions request, active journeys and the booking state into one
 * routing decision. Each combined emission passes through handleLoggedOutUser or
 * handleLoggedInUser, and any non-null result goes to the navigator. Reservation deep links sign
 * the user in with a token, replacing an existing session unless journeys are active.
 * routedBookingState is shared by both handlers, so booking alerts appear once per distinct state
 * and the record is cleared on logout.
 */
package bike.x.shared.viewModels.home.variants

import bike.x.shared.models.Strings
import bike.x.shared.models.links.BookingReservationAuthLink
import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.AuthUserState
import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.base.text.format
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomeBookingViewModel(alertBuilder: BaseAlertPresenter.Builder) : BaseDeeplinkHomeViewModel(alertBuilder), KoinComponent {

    private val bookingStateRepo: BookingStateRepo by inject()

    // The booking state last routed for the logged-in user, so its alert shows once and not on every emission
    private var routedBookingState: BookingState? = null

    init {
        // Collection starts as soon as the view model is built and runs in coroutineScope.
        observeNavigationEvents()
    }

    // The banner is hidden while the booking is loading, invalid or expired, unless the base view model shows it
    override val isActivityBannerVisible: FlowInitializedObservable<Boolean> = super.isActivityBannerVisible.stateFlow
        .combine(bookingStateRepo.stateFlow) { visible, bookingState ->
            visible || when (bookingState) {
                // With base visibility false, a Loading state gives false, while Valid.Started
                // gives true.
                BookingState.Invalid,
                BookingState.Loading,
                is BookingState.Valid.Expired -> false
                else -> true
            }
        }
        .toInitializedObservable(true, coroutineScope)

    override fun handleDeepLinkAuth(url: String) {
        coroutineScope.launch {
            // When the link yields no reservation result, nothing further happens.
            linksService.handleDeepLinkResult(url, BookingReservationAuthLink.serializer())?.let {
                handleTokenAuthorization(it)
            }
        }
    }

    override fun observeNavigationEvents() {
        coroutineScope.launch {
            combine(
                userAuthService.authUserState,
                expiredDeeplink,
                shouldAskPermissions,
                hasActiveJourneys,
                bookingStateRepo.stateFlow,
            ) { authState, expired, askPermissions, activeJourneys, bookingState ->
                when {
                    // Branch order matters: a logged-out user is redirected even if permissions
                    // are pending, and permissions are asked before any booking routing. Any other
                    // auth state produces null.
                    authState is AuthUserState.NotLoggedIn -> handleLoggedOutUser(expired)
                    askPermissions -> HomeRoutingNavigator.RoutingState.Permissions
                    authState is AuthUserState.LoggedIn -> handleLoggedInUser(
                        bookingState,
                        activeJourneys
                    )
                    else -> null
                }
            }.collect {
                // A null result means no navigation, as while the booking is loading or after an
                // expired booking is handled.
                if (it != null) {
                    navigator.navigate(it)
                }
            }
        }
    }

    internal suspend fun handleLoggedInUser(
        bookingState: BookingState,
        hasActiveJourneys: Boolean,
    ): HomeRoutingNavigator.RoutingState? {
        // The comparison and the update happen in one step, so two equal Expiring emissions in a
        // row give true and then false. Loading is recorded too, so a later state differing from
        // it counts as new.
        val isNewBookingState = (bookingState != routedBookingState).also { routedBookingState = bookingState }
        return when (bookingState) {
            BookingState.Loading -> null
            BookingState.Invalid -> {
                TODO("Some kind of redirect error state like the user has no booking")
            }
            is BookingState.Valid.Started,
            is BookingState.Valid.NotStarted,
            is BookingState.Valid.Expiring -> {
                // This runs on every emission of the combined flow, so the alert is shown only when
                // the state is new.
                if (isNewBookingState && bookingState is BookingState.Valid.Expiring) showBookingAlert(
                    expiring = true,
                    expiringIn = bookingState.booking.remainingDuration(),
                )
                // Active journeys take precedence over the booking screen.
                if (hasActiveJourneys) {
                    HomeRoutingNavigator.RoutingState.ActiveJourney
                } else {
                    HomeRoutingNavigator.RoutingState.Booking
                }
            }
            is BookingState.Valid.Expired -> {
                if (hasActiveJourneys) {
                    if (isNewBookingState) showBookingAlert(expiring = false)
                    HomeRoutingNavigator.RoutingState.ActiveJourney
                } else {
                    // The redirect reason is stored before sign-out, so handleLoggedOutUser routes
                    // to it instead of the default no-user redirect.
                    redirectState.value = HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompBookingEnded
                    userAuthService.signOut()
                }
                // The whole Expired branch yields null, so nothing is navigated from here.
                null
            }
        }
    }

    internal fun handleLoggedOutUser(expiredDeeplink: Boolean): HomeRoutingNavigator.RoutingState {
        // The next user's booking state is new again
        routedBookingState = null
        if (expiredDeeplink) {
            redirectState.value = HomeRoutingNavigator.RoutingState.Redirect.RedirectState.DeeplinkExpired
        }
        // An expired deeplink overwrites any stored reason; without either, the default is
        // TompBookingNoUser.
        return redirectState.value?.let { HomeRoutingNavigator.RoutingState.Redirect(it) }
            ?: HomeRoutingNavigator.RoutingState.Redirect(HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompBookingNoUser)
    }

    private suspend fun handleTokenAuthorization(response: BookingReservationAuthLink) {
        // A reservation link while logged in with active journeys only shows an error and keeps
        // the current session.
        if (userAuthService.isLoggedIn) {
            if (hasActiveJourneys.first()) {
                showGenericLinkErrorAlert(
                    Strings.errorDialogTitleTompLoginActiveJourneys,
                    Strings.errorDialogMessageTompLoginActiveJourneys,
                    coroutineScope,
                )
                return
            }
            userAuthService.signOut()
        }
        // A null sign-in result marks the deeplink as expired, and because expiredDeeplink feeds
        // the combined flow, the logged-out branch then redirects.
        expiredDeeplink.value = userAuthService.signInWithToken(response.token) == null
    }

    /**
     * expiringIn is only formatted into the message when expiring is true.
     */
    private fun showBookingAlert(expiring: Boolean, expiringIn: String = "") {
        val action = Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE)
        val title = when {
            expiring -> Strings.dialogTitleBookingExpiring
            else -> Strings.dialogTitleBookingExpired
        }
        val message = when {
            expiring -> Strings.dialogMessageBookingExpiring.format(expiringIn)
            else -> Strings.dialogMessageBookingExpired
        }
        alertBuilder.buildAlert(coroutineScope) {
            setTitle(title)
            setMessage(message)
            addActions(action)
        }.showAsync { }
    }
}
