/*
 * Builds the parking-spot banner's booking content by handing a remembered view model to
 * ViewModelComposable. It passes a layout lambda that turns the model's state flows into
 * BookingContentLayout arguments.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import bike.x.shared.viewModels.booking.BookingOverviewViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.layout.home.bottomBanner.booking.BookingContentLayout

val parkingSpotLayoutComposable = @Composable { viewModel: BookingOverviewViewModel ->
    val fromText = viewModel.fromText.stateFlow.collectAsState().value
    val toText = viewModel.toText.stateFlow.collectAsState().value
    val bookingItems = viewModel.bookingItems.stateFlow.collectAsState().value

    BookingContentLayout(viewModel.titleText, fromText, toText, bookingItems)
}

val parkingSpotComposable = @Composable {
    // remember keeps one view model instance across recompositions.
    val viewModel = remember { BookingOverviewViewModel() }
    ViewModelComposable(viewModel, false, parkingSpotLayoutComposable)
}
