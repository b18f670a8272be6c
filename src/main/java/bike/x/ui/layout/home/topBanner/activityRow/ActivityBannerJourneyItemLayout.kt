/*
 * Draws a journey row of the activity banner by wrapping its view model in ViewModelComposable and
 * passing the view model it yields to journeyItemLambda.
 */
package bike.x.ui.layout.home.topBanner.activityRow

import androidx.compose.runtime.Composable
import bike.x.shared.viewModels.home.topBanner.row.BaseActivityBannerJourneyItemViewModel
import bike.x.ui.common.architecture.ViewModelComposable

@Composable
fun ActivityBannerJourneyItemLayout(activityBannerViewModel: BaseActivityBannerJourneyItemViewModel) {
    ViewModelComposable(viewModel = activityBannerViewModel) {
        journeyItemLambda(it)
    }
}
