/*
 * Models the damage-report flow's navigation as route-tagged states, held as observable flows: the
 * current state starts at Root and the previous state starts as null. Instructions carries the
 * journey info. AddDefect and FinishReport also carry the parking spot id and an optional defect.
 * The parent navigator comes from Koin injection.
 */
package bike.x.shared.navigation

import bike.x.shared.models.journey.JourneyInfo
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DamageReportRoutingNavigator : RoutingNavigator<DamageReportRoutingNavigator.RoutingState>, KoinComponent {
    /**
     * The private constructor lets only the nested states set a route, so each subclass fixes its
     * own route string.
     */
    sealed class RoutingState private constructor(open val route: String) {
        object Root : RoutingState("ReportDamage")

        data class Instructions(
            val journeyInfo: JourneyInfo,
        ) : RoutingState("Instructions")

        /**
         * defect defaults to null, so this state can be built from just the journey info and
         * parking spot id.
         */
        data class AddDefect(
            val journeyInfo: JourneyInfo,
            val parkingSpotId: String,
            val defect: String? = null
        ) : RoutingState("AddDefect")

        data class FinishReport(
            val journeyInfo: JourneyInfo,
            val parkingSpotId: String,
            val defect: String? = null
        ) : RoutingState("FinishJourney")
    }

    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState> by inject()
    override val routingState = MutableStateFlow<RoutingState>(RoutingState.Root)
    override val previousRoutingState = MutableStateFlow<RoutingState?>(null)
}
