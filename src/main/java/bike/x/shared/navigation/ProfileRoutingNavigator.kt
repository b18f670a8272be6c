/*
 * Holds the profile section's navigation state: a current route flow seeded from the constructor,
 * a previous route flow that starts empty, and a parent navigator taken from Koin.
 */
package bike.x.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ProfileRoutingNavigator(initialState: RoutingState) :
    RoutingNavigator<ProfileRoutingNavigator.RoutingState>, KoinComponent {

    /**
     * Koin resolves this lazily, so the binding must exist only by its first read.
     */
    override val parent by inject<RoutingNavigator<HomeRoutingNavigator.RoutingState>>()
    override val routingState = MutableStateFlow(initialState)
    override val previousRoutingState = MutableStateFlow<RoutingState?>(null)

    sealed class RoutingState(val route: String) {
        object Root : RoutingState("Root")
        object Account : RoutingState("Account")
        object Payments : RoutingState("Payments")
        object Notifications : RoutingState("Notifications")
        object Subscriptions : RoutingState("Subscriptions")
    }
}
