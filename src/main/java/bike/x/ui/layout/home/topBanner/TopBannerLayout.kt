/*
 * Builds the home screen's top strip: a full-width row showing an activity banner and a toolbar,
 * each only while its flag from the home view model is true. Each part's view model is created
 * inside its if block, so hiding a part discards its remembered view model and showing it again
 * builds a new one.
 */
package bike.x.ui.layout.home.topBanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.home.topBanner.ActivityBannerViewModel
import bike.x.shared.viewModels.home.variants.BaseHomeViewModel
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.shared.viewModels.toolbar.ToolbarViewModel
import bike.x.ui.common.architecture.ViewModelComposable

@Composable
fun TopBannerLayout(
    homeViewModel: BaseHomeViewModel,
    mapViewModel: MapViewModel,
    modifier: Modifier = Modifier
) {
    val activityBannerVisible =
        homeViewModel.isActivityBannerVisible.stateFlow.collectAsState().value
    val toolbarViewVisible = homeViewModel.isToolbarViewVisible.stateFlow.collectAsState().value
    // When both parts show, the banner's weight gives it the width left after the wrapped toolbar;
    // End arrangement keeps a lone toolbar at the right edge.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        if (activityBannerVisible) {
            // This remember has no keys, so newer view models passed in later are not picked up
            // until the banner leaves and re-enters composition.
            val activityBannerViewModel =
                remember { ActivityBannerViewModel(mapViewModel, homeViewModel.navigator) }
            ViewModelComposable(viewModel = activityBannerViewModel) {
                ActivityBannerLayout(
                    activityBannerViewModel = it,
                    modifier = Modifier.weight(5f).padding(end = LayoutConstants.paddingSmall.dp)
                )
            }
        }
        if (toolbarViewVisible) {
            // Keyed on both view models, so a new instance of either rebuilds the toolbar view
            // model.
            ToolbarLayout(
                remember(mapViewModel, homeViewModel) { ToolbarViewModel(mapViewModel::adjustMapZoomAndCenter, homeViewModel.navigator) },
                Modifier.wrapContentSize()
            )
        }
    }
}
