/*
 * Base for the damage report screens. It holds the journey, parking spot, defect and navigator,
 * and leaves the forward step to subclasses. Back presses are mapped from the navigator's current
 * routing state to the step before it, or out of the flow to the parent navigator.
 */
package bike.x.shared.viewModels.damageReport

import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import org.koin.core.component.KoinComponent

abstract class BaseDamageReportViewModel(
    open val journeyInfo: JourneyInfo,
    open val parkingSpotId: String,
    open val defect: String?,
    open val navigator: DamageReportRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    /**
     * Back steps through the flow in reverse: Root leaves the flow, and FinishReport rebuilds
     * AddDefect from the journey, parking spot and the defect typed so far.
     */
    fun onBackPressed() = when (val routingState = navigator.routingState.value) {
        DamageReportRoutingNavigator.RoutingState.Root -> handleBackToParentNavigation()
        is DamageReportRoutingNavigator.RoutingState.AddDefect -> navigator.navigate(DamageReportRoutingNavigator.RoutingState.Root)
        is DamageReportRoutingNavigator.RoutingState.FinishReport -> navigator.navigate(
            DamageReportRoutingNavigator.RoutingState.AddDefect(journeyInfo, parkingSpotId, routingState.defect)
        )
        is DamageReportRoutingNavigator.RoutingState.Instructions -> {
            // Instructions goes back to whichever state came before it; if none was recorded, it
            // leaves the flow like Root does.
            navigator.previousRoutingState.value?.let { previousState ->
                navigator.navigate(previousState)
            } ?: handleBackToParentNavigation()
        }
        // With no routing state yet, back does nothing.
        null -> Unit
    }

    private fun handleBackToParentNavigation() {
        // Leaving the flow sends the parent to its recorded previous state, or else to its Root.
        // Without a parent, nothing happens.
        navigator.parent
            ?.previousRoutingState
            ?.value
            ?.let { navigator.parent?.navigate(it) }
            ?: navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
    }

    /**
     * Each screen defines its own forward step; AddDefect goes on to FinishReport.
     */
    abstract fun onNextPressed()
}
