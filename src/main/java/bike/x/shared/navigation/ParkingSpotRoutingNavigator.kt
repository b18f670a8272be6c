/*
 * Navigation among a parking spot's screens, starting at Root unless the caller passes another
 * state, with the home navigator as parent.
 */
package bike.x.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.inject

class ParkingSpotRoutingNavigator(initialState: RoutingState = RoutingState.Root) :
    RoutingNavigator<ParkingSpotRoutingNavigator.RoutingState> {

    override val parent by inject<RoutingNavigator<HomeRoutingNavigator.RoutingState>>()
    /**
     * Inferred as MutableStateFlow<RoutingState>, so any RoutingState can be set later, whatever
     * the initial one.
     */
    override val routingState = MutableStateFlow(initialState)
    override val previousRoutingState = MutableStateFlow<RoutingState?>(null)

    sealed class RoutingState {
        object Root : RoutingState()
        object SelectBike : RoutingState()
        object Reservations : RoutingState()
        object SetupPayment : RoutingState()
    }
}
