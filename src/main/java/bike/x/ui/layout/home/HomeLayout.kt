/*
 * Builds the home screen from a home view model. A full-size box stacks the map, a top banner
 * aligned to the top start and, at the bottom, either a damage report or the bottom banner; a
 * permissions overlay sits above all of it. Each visibility flag is a view model state flow
 * collected as Compose state, so a change recomposes only the affected part.
 */
package bike.x.ui.layout.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.home.variants.BaseHomeViewModel
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.layout.damageReport.DamageReportLayout
import bike.x.ui.layout.home.bottomBanner.BottomBannerLayout
import bike.x.ui.layout.home.map.MapLayout
import bike.x.ui.layout.home.topBanner.TopBannerLayout
import bike.x.ui.layout.permission.PermissionsLayout

@Composable
fun HomeLayout(viewModel: BaseHomeViewModel) {
    val isPermissionsVisible = viewModel.isPermissionsViewVisible.stateFlow.collectAsState().value

    Box {
        // Box draws children in order, so placing this first keeps the permissions overlay on top.
        HomeLayoutImpl(viewModel)

        // Overlay the permissions layout while it should be visible
        if (isPermissionsVisible) {
            PermissionsLayout()
        }
    }
}

@Composable
fun HomeLayoutImpl(homeViewModel: BaseHomeViewModel) {
    Box(modifier = Modifier.fillMaxSize()) {
        // MapView Layout
        val homeMapViewModel = remember { MapViewModel(homeViewModel.navigator) }
        ViewModelComposable(homeMapViewModel, false) {
            // The top banner is drawn after the map so it sits above it, and it gets the same map
            // view model.
            MapLayout(it)

            // Top Banner View Layout
            TopBannerLayout(
                homeViewModel = homeViewModel,
                mapViewModel = it,
                modifier = Modifier.align(Alignment.TopStart)
                    .padding(
                        start = LayoutConstants.paddingMedium.dp,
                        top = LayoutConstants.paddingLarge.dp,
                        end = LayoutConstants.paddingMedium.dp,
                    ),
            )
        }

        // Damage report or bottom banner
        if (homeViewModel.isDamageReportVisible.stateFlow.collectAsState().value) {
            // If the report state is null while the flag is true, the bottom area stays empty:
            // neither the report nor the banner is shown.
            homeViewModel.reportDamageState.stateFlow.collectAsState().value?.let {
                DamageReportLayout(
                    damageReport = it,
                )
            }
        } else {
            BottomBannerLayout(
                homeViewModel = homeViewModel,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}
