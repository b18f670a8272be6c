/*
 * Drives home-screen navigation for a deep-link token sign-in flow. A deep link is parsed into a
 * TompDirectAuthLink, and its token signs the user in, replacing any existing session. A
 * successful sign-in records the link's parking spot id, while a failed one flags the link as
 * expired. observeNavigationEvents nests collectors over auth state, that parking spot id and the
 * expired flag, then combines the permission and journey flows to pick one routing state for the
 * navigator.
 */
package bike.x.shared.viewModels.home.variants

import bike.x.shared.models.links.TompDirectAuthLink
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.AuthUserState

import com.splendo.kaluga.alerts.BaseAlertPresenter

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.serialization.serializer

import org.koin.core.component.KoinComponent

class HomeTompViewModel(alertBuilder: BaseAlertPresenter.Builder) : BaseDeeplinkHomeViewModel(alertBuilder), KoinComponent {
    /**
     * Set only after a successful token sign-in; a non-null value routes to that parking spot when
     * no permissions prompt or journey takes priority.
     */
    private val companionModeParkingSpotId = MutableStateFlow<String?>(null)

    init {
        observeNavigationEvents()
    }

    override fun handleDeepLinkAuth(url: String) {
        coroutineScope.launch {
            val authLink = linksService.handleDeepLinkResult(url, serializer<TompDirectAuthLink>())
            // A null parse result leaves the session and all flags unchanged.
            authLink?.let { handleTokenAuthorization(it) }
        }
    }

    override fun observeNavigationEvents() {
        coroutineScope.launch {
            // Each collectLatest restarts its inner collectors on a new upstream value, so the
            // combine always reads the latest auth state, spot id and expired flag.
            userAuthService.authUserState.collectLatest { authState ->
                companionModeParkingSpotId.collectLatest { parkingSpotId ->
                    expiredDeeplink.collectLatest { expiredDeeplinkValue ->
                        combine(shouldAskPermissions, hasJourneys) { permissions, journey ->
                            if (expiredDeeplinkValue) {
                                // The expired flag takes priority over every other case: it stores
                                // the redirect, signs out, clears the flag and emits nothing, and
                                // clearing the flag restarts this collector.
                                redirectState.value = HomeRoutingNavigator.RoutingState.Redirect.RedirectState.DeeplinkExpired
                                userAuthService.signOut()
                                expiredDeeplink.value = false
                                return@combine null
                            } else if (authState is AuthUserState.NotLoggedIn) return@combine HomeRoutingNavigator.RoutingState.Redirect(redirectState.value ?: HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompDirectNoUser)
                            else if (permissions) return@combine HomeRoutingNavigator.RoutingState.Permissions
                            else if (journey) return@combine HomeRoutingNavigator.RoutingState.ActiveJourney
                            else if (parkingSpotId != null) return@combine HomeRoutingNavigator.RoutingState.ParkingSpot(parkingSpotId, ParkingSpotRoutingNavigator.RoutingState.Root)
                            // Logged in with no permissions prompt, journey or parking spot: the
                            // session is dropped and the no-user redirect is stored for the next
                            // NotLoggedIn emission.
                            redirectState.value = HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompDirectNoUser
                            userAuthService.signOut()
                            null
                        }.collect { it?.let { navigator.navigate(it) } }
                    }
                }
            }
        }
    }

    private suspend fun handleTokenAuthorization(response: TompDirectAuthLink) {
        // Signing out first keeps the token sign-in from layering onto an existing session.
        if (userAuthService.isLoggedIn) {
            userAuthService.signOut()
        }
        val user = userAuthService.signInWithToken(response.token)
        if (user == null) {
            // Setting true triggers the expired branch in observeNavigationEvents.
            expiredDeeplink.value = true
        } else {
            expiredDeeplink.value = false
            companionModeParkingSpotId.value = response.parkingSpotId
        }
    }
}
