/*
 * Picks the home screen route for a signed-in or signed-out user and handles token login from deep
 * links. Two collectors start at construction and run side by side. One routes a logged-in user by
 * account type, reservations, journeys and permission state. The other routes a signed-out user.
 * They share redirectState: the logged-in path writes it before calling signOut, and the logout
 * path navigates to it once and clears it. handleDeepLinkAuth signs in with a token taken from the
 * link and navigates straight to an expired-link redirect when that sign-in yields no user.
 */
package bike.x.shared.viewModels.home.variants

import bike.x.shared.models.Strings
import bike.x.shared.models.data.UserType
import bike.x.shared.models.links.TompWithReservationAuthLink
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.AuthUserState

import com.splendo.kaluga.alerts.BaseAlertPresenter

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class HomeHybridViewModel(alertBuilder: BaseAlertPresenter.Builder) :
    BaseDeeplinkHomeViewModel(alertBuilder) {

    init {
        // Starting the observers here means routing follows the first auth state emitted, with no
        // separate call needed.
        observeNavigationEvents()
    }

    override fun handleDeepLinkAuth(url: String) {
        coroutineScope.launch {
            // A link that yields no TompWithReservationAuthLink result ends the coroutine
            // silently, with no alert or navigation.
            val result = linksService.handleDeepLinkResult(url, TompWithReservationAuthLink.serializer()) ?: return@launch
            // if a regular user is logged we show this dlg: `errorDialogTitleTompLoginActiveJourneys`
            // if active journey we break the login
            val user = userAuthService.authUserState.first()
            // Only a logged-in REGULAR user with active journeys is blocked. Logged-out users and
            // every other user type go straight on to the token sign-in.
            if (user is AuthUserState.LoggedIn) {
                when (user.type) {
                    UserType.REGULAR -> {
                        if (hasActiveJourneys.first()) {
                            showGenericLinkErrorAlert(
                                title = Strings.errorDialogTitleTompLoginActiveJourneys,
                                message = Strings.errorDialogMessageTompLoginActiveJourneys,
                                coroutineScope = coroutineScope
                            )
                            // Returning here skips signInWithToken, so the current session stays
                            // signed in.
                            return@launch
                        }
                    }
                    else -> { /* Nothing */
                    }
                }
            }
            // if there's no active journey -> we try the login
            val authUser = userAuthService.signInWithToken(token = result.token)
            // A null user from the token login is treated as an expired link. No logout event
            // follows, so the redirect is navigated here directly and not left for the logout
            // observer, which would show it again on a later logout.
            if (authUser == null) {
                // deep link expired
                RoutingState.Redirect.RedirectState.DeeplinkExpired.also {
                    navigator.navigate(
                        RoutingState.Redirect(
                            it
                        )
                    )
                }
            }
        }
    }

    override fun observeNavigationEvents() {
        coroutineScope.launch {
            // Each child suspends for as long as its flow collects, so both need their own launch
            // to run at once; cancelling coroutineScope stops both.
            launch {
                observeLoggedUser()
            }
            launch {
                observeLogoutEvent()
            }
        }
    }

    private suspend fun observeLoggedUser() {
        // collectLatest cancels the nested reservation and combine collectors whenever a new
        // LoggedIn state arrives, so routing always uses the latest user.
        userAuthService.authUserState.filterIsInstance<AuthUserState.LoggedIn>().collectLatest { authUser ->
            authUser.user.activeReservations.collectLatest {
                // show parking spot page only for active reservations
                val activeReservationsNotEmpty = it.isNotEmpty()
                // combine runs again whenever any of the three flows emits, so the same route may
                // be navigated to more than once. The permission check comes first and overrides
                // every user type.
                combine(shouldAskPermissions, hasJourneys, hasActiveJourneys) { askingForPermission, hasJourneys, hasActiveJourneys ->
                    if (askingForPermission) {
                        navigator.navigate(RoutingState.Permissions)
                        return@combine
                    }
                    when (authUser.type) {
                        UserType.REGULAR -> {
                            if (userAuthService.isEmailVerified) {
                                // The branches are checked in order: journeys, then reservations,
                                // then Root. For example, hasJourneys true with one reservation
                                // gives ActiveJourney.
                                when {
                                    hasJourneys -> {
                                        navigator.navigate(RoutingState.ActiveJourney)
                                    }
                                    activeReservationsNotEmpty -> {
                                        // This suspends until the first reservation's parkingSpot
                                        // flow emits a non-null spot, and the combine lambda waits
                                        // with it.
                                        val parkingSpot = it.first().parkingSpot.filterNotNull().first()
                                        navigator.navigate(
                                            RoutingState.ParkingSpot(
                                                parkingSpotId = parkingSpot.uid,
                                                initialState = ParkingSpotRoutingNavigator.RoutingState.Root
                                            )
                                        )
                                    }
                                    else -> {
                                        navigator.navigate(RoutingState.Root)
                                    }
                                }
                            } else {
                                navigator.navigate(RoutingState.SelectAccount)
                            }
                        }
                        UserType.TOMP_RESERVATION -> {
                            // This TOMP branch tests hasActiveJourneys, whereas the REGULAR branch
                            // tests hasJourneys.
                            if (hasActiveJourneys) {
                                navigator.navigate(RoutingState.ActiveJourney)
                                return@combine
                            }
                            if (activeReservationsNotEmpty) {
                                // active reservations (but no active journeys) means: reservation not ended. -> show parking spot page
                                val activeReservations = authUser.user.activeReservations.first()
                                // Reservations without a parking spot reference are dropped and
                                // duplicate ids are merged. Two reservations at spot "A" give
                                // ["A"], which opens ParkingSpot. Spots "A" and "B", or no
                                // references at all, give Root.
                                val parkingSpotIds = activeReservations.mapNotNull { it.parkingSpotReference?.id }.distinct()
                                val routingState = if (parkingSpotIds.size == 1) {
                                    RoutingState.ParkingSpot(
                                        parkingSpotId = parkingSpotIds.first(),
                                        initialState = ParkingSpotRoutingNavigator.RoutingState.Root
                                    )
                                } else {
                                    RoutingState.Root
                                }
                                navigator.navigate(routingState)
                            } else {
                                // reservations ended (or not started) -> force user logout
                                redirectState.value =
                                    RoutingState.Redirect.RedirectState.TompReservationReservationEnded
                                // redirectState is set just above, before sign-out, so
                                // observeLogoutEvent sees it on the NotLoggedIn emission and shows
                                // the reservation-ended redirect.
                                userAuthService.signOut()
                            }
                        }
                        UserType.TOMP_DIRECT -> {
                            redirectState.value =
                                RoutingState.Redirect.RedirectState.ForbiddenUserLogin
                            // As with reservations, the redirect is stored first, so the sign-out
                            // it triggers is routed to ForbiddenUserLogin instead of the normal
                            // signed-out screens.
                            userAuthService.signOut()
                        }
                        else -> {
                            /* do nothing */
                        }
                    }
                }.collect()
            }
        }
    }

    private suspend fun observeLogoutEvent() {
        // Combining with shouldAskPermissions re-runs the signed-out routing when the permission
        // state changes, not only when auth changes.
        userAuthService.authUserState.combine(
            shouldAskPermissions
        ) { authUserState, shouldAskPermissions ->
            // A logged-in user is routed by observeLoggedUser alone.
            if (authUserState !is AuthUserState.NotLoggedIn) return@combine
            if (redirectState.value != null) {
                navigator.navigate(
                    RoutingState.Redirect(
                        redirectState.value!!
                    )
                )
                // Clearing the value makes the redirect show only once. Later NotLoggedIn
                // emissions, such as a permission change, fall through to the normal routing
                // below.
                redirectState.value = null
                return@combine
            }
            if (shouldAskPermissions) {
                navigator.navigate(RoutingState.Permissions)
                return@combine
            }
            // This suspends for the first value of hasPublicParkingSpots. True leads to Root.
            // False falls through to SelectAccount.
            val hasParkingSpots = parkingSpotsService.hasPublicParkingSpots.first()
            if (hasParkingSpots) {
                navigator.navigate(RoutingState.Root)
                return@combine
            }
            navigator.navigate(RoutingState.SelectAccount)
        }.collect()
    }
}
