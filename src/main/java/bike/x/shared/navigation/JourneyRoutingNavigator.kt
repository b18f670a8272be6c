/*
 * Navigation inside the journey tabs, from AddBike to the Root, Receipt and Instructions screens
 * of one journey, with the home navigator as parent.
 */
package bike.x.shared.navigation

import bike.x.shared.models.journey.JourneyInfo
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.inject

/**
 * Starts at AddBike, as no journey is selected before the tabs are built.
 */
class JourneyRoutingNavigator : RoutingNavigator<JourneyRoutingNavigator.RoutingState> {

    /**
     * Resolved lazily through Koin, so a RoutingNavigator of the home state type must be
     * registered before parent is first read.
     */
    override val parent by inject<RoutingNavigator<HomeRoutingNavigator.RoutingState>>()
    override val routingState = MutableStateFlow<RoutingState>(RoutingState.AddBike)
    override val previousRoutingState = MutableStateFlow<RoutingState?>(null)

    sealed class RoutingState {
        object AddBike : RoutingState()

        sealed class Journey : RoutingState() {
            abstract val journeyInfo: JourneyInfo

            data class Root(override val journeyInfo: JourneyInfo) : Journey()
            data class Receipt(override val journeyInfo: JourneyInfo) : Journey()
            data class Instructions(override val journeyInfo: JourneyInfo) : Journey()
        }
    }
}
