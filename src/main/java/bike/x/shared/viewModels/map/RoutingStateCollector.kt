/*
 * Switches the map view model between active and inactive as the home navigator's routing state
 * changes; routing states not listed here leave it untouched.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.AppVariantType
import bike.x.shared.navigation.HomeRoutingNavigator

class RoutingStateCollector(private val viewModel: MapViewModel) {

    suspend operator fun invoke(value: HomeRoutingNavigator.RoutingState) {
        when (value) {
            is HomeRoutingNavigator.RoutingState.ActiveJourney,
            HomeRoutingNavigator.RoutingState.Booking,
            is HomeRoutingNavigator.RoutingState.Root -> {
                // Journey, booking and root states first clear the selected parking spot id, then
                // activate the map.
                viewModel.selectedParkingSpotIdStateFlow.emit(null)
                viewModel.active()
            }

            is HomeRoutingNavigator.RoutingState.ParkingSpot -> {
                // On a parking spot screen, only the TOMP app variant keeps the map active; every
                // other variant deactivates it.
                when (viewModel.appVariant.type) {
                    AppVariantType.TOMP -> {
                        viewModel.active()
                    }

                    else -> viewModel.inactive()
                }
            }

            is HomeRoutingNavigator.RoutingState.DamageReport,
            is HomeRoutingNavigator.RoutingState.Redirect,
            is HomeRoutingNavigator.RoutingState.Permissions,
            is HomeRoutingNavigator.RoutingState.SelectAccount,
            is HomeRoutingNavigator.RoutingState.Profile -> viewModel.inactive()

            else -> Unit
        }
    }
}
