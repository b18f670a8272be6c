/*
 * Turns four live inputs into one home routing state and navigates to it. Construction launches a
 * coroutine in the inherited scope that combines the permission-prompt flag, journey presence,
 * auth state and public parking availability. Each combined value is mapped by ordered rules and
 * passed to the inherited navigator.
 */
package bike.x.shared.viewModels.home.variants

import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.service.AuthUserState
import com.splendo.kaluga.alerts.BaseAlertPresenter
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

internal class HomeViewModel(
    alertBuilder: BaseAlertPresenter.Builder,
) : BaseHomeViewModel(alertBuilder), KoinComponent {

    init {
        observeNavigationEvents()
    }

    /**
     * Derives the home routing state from permissions, journeys, the auth state and
     * public parking spot availability, and navigates to it.
     */
    override fun observeNavigationEvents() {
        coroutineScope.launch {
            // No routing state is produced until all four flows have emitted once, and after that
            // any single emission re-runs the rules with the latest values of the others.
            combine(
                shouldAskPermissions,
                hasJourneys,
                userAuthService.authUserState,
                parkingSpotsService.hasPublicParkingSpots,
            ) { shouldAsk, hasJourneys, state, hasPublicParkingSpots ->
                when {
                    state is AuthUserState.NotLoggedIn -> {
                        if (hasPublicParkingSpots) {
                            if (shouldAsk) {
                                RoutingState.Permissions
                            } else {
                                RoutingState.Root
                            }
                        } else {
                            RoutingState.SelectAccount
                        }
                    }

                    // The verification flag is read when the rules run rather than observed, so a
                    // change to it only takes effect once one of the four flows emits.
                    state is AuthUserState.LoggedIn && !userAuthService.isEmailVerified -> {
                        RoutingState.SelectAccount
                    }

                    shouldAsk -> {
                        RoutingState.Permissions
                    }

                    // Rule order matters: a verified logged-in user who needs permissions and has
                    // journeys gets Permissions, not ActiveJourney.
                    hasJourneys -> {
                        RoutingState.ActiveJourney
                    }

                    else -> {
                        RoutingState.Root
                    }
                }
            }.collectLatest {
                navigator.navigate(it)
            }
        }
    }
}
