/*
 * Picks at most one bottom banner for the home screen from visibility flags held by the home view
 * model. Each flag's state flow is collected into Compose state, so any change recomposes the
 * column and re-runs the priority chain: parking spot first, then the no-parking-spot toast, then
 * the active journey, then the booking overview.
 */
package bike.x.ui.layout.home.bottomBanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.home.variants.BaseHomeViewModel
import bike.x.ui.layout.home.bottomBanner.booking.BookingOverviewLayout
import bike.x.ui.layout.home.bottomBanner.journey.ActiveJourneyLayout
import bike.x.ui.layout.home.bottomBanner.parkingSpot.NoParkingSpotLayout
import bike.x.ui.layout.home.bottomBanner.parkingSpot.ParkingSpotLayout

@Composable
fun BottomBannerLayout(homeViewModel: BaseHomeViewModel, modifier: Modifier = Modifier){
    // The collected states are read through value inside the column; when every flag is false the
    // column renders empty.
    val toastViewVisibleState = homeViewModel.isToastViewVisible.stateFlow.collectAsState()
    val selectedParkingSpotState = homeViewModel.selectedParkingSpotState.stateFlow.collectAsState()
    val parkingSpotVisibleState = homeViewModel.isParkingSpotVisible.stateFlow.collectAsState()
    val activeJourneyVisibleState = homeViewModel.isActiveJourneyVisible.stateFlow.collectAsState()
    val bookingOverviewVisibleState = homeViewModel.isBookingOverviewVisible.stateFlow.collectAsState()

    // Shared padding for every banner except the active journey one, which is called without a
    // modifier.
    val contentModifier = Modifier.padding(LayoutConstants.paddingMedium.dp)

    Column(modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // Only one banner is shown, in order of priority
        if (parkingSpotVisibleState.value){
            // If the parking spot flag is set but no spot is selected, nothing is drawn, and lower
            // banners stay hidden even if their flags are true.
            selectedParkingSpotState.value?.let {
                ParkingSpotLayout(it, contentModifier, homeViewModel.appVariant.type)
            }
        } else if(toastViewVisibleState.value){
            NoParkingSpotLayout(homeViewModel.toastLabelText, contentModifier)
        }else if(activeJourneyVisibleState.value){
            ActiveJourneyLayout()
        } else if(bookingOverviewVisibleState.value){
            BookingOverviewLayout(contentModifier)
        }
    }
}
