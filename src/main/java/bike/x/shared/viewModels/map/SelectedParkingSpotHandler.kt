/*
 * Reacts to a selected parking spot id by zooming the map to that spot and then navigating to the
 * spot's screen at its root state.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator

class SelectedParkingSpotHandler(private val viewModel: MapViewModel) {

    suspend operator fun invoke(spot: String?) {
        // A null or empty id means deselection: it returns to the home root only when a parking
        // spot screen is showing and leaves any other screen alone.
        if (spot.isNullOrEmpty()) {
            if (viewModel.navigator.routingState.value is HomeRoutingNavigator.RoutingState.ParkingSpot) {
                viewModel.navigator.navigate(
                    HomeRoutingNavigator.RoutingState.Root
                )
            }

            return
        }

        viewModel.adjustZoomAt(spot)
        viewModel.navigator.navigate(
            HomeRoutingNavigator.RoutingState.ParkingSpot(
                spot,
                ParkingSpotRoutingNavigator.RoutingState.Root
            )
        )
    }
}
