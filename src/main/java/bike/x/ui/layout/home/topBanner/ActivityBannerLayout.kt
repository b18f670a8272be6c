/*
 * Draws the home screen's activity banner as a rounded card that stacks up to three kinds of rows,
 * top to bottom: a journey row, a booking row and a list of reservation rows. Three collected
 * state flows decide which rows appear, so a change in any of them recomposes the card. Each row
 * gets a small item view model, built during composition from the banner view model's selection
 * state. Every row gets the same onRowSelected callback, so the banner view model can track which
 * row is selected.
 */
package bike.x.ui.layout.home.topBanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.AppVariantType
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.home.topBanner.ActivityBannerViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerBookedJourneyItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerBookingItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerReservationItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.BaseActivityBannerJourneyItemViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.layout.home.topBanner.activityRow.ActivityBannerBookingItemLayout
import bike.x.ui.layout.home.topBanner.activityRow.ActivityBannerJourneyItemLayout
import bike.x.ui.layout.home.topBanner.activityRow.ActivityBannerReservationsItemLayout

@Composable
fun ActivityBannerLayout(
    activityBannerViewModel: ActivityBannerViewModel,
    modifier: Modifier = Modifier
) {
    activityBannerViewModel.ViewModelComposable(registerLifecycle = false) { viewModel ->

        val reservations by viewModel.reservationsByParkingSpot.stateFlow.collectAsState()
        val isJourneyVisible by viewModel.isJourneyVisible.stateFlow.collectAsState()
        val isBookingVisible by viewModel.isBookingVisible.stateFlow.collectAsState()
        RoundedCard(modifier = modifier) {
            Box(
                modifier = Modifier.padding(LayoutConstants.paddingSmall.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // spacedBy puts paddingSmall only between rows that are actually emitted, so
                // hidden rows leave no gap; if all three conditions are false, the card holds
                // nothing but its padding.
                Column(
                    verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    if (isJourneyVisible) {
                        // The app variant picks the row model: BOOKING gets the booked-journey
                        // model, and every other variant gets the plain journey model. Both are
                        // typed as the shared base class, so one journey layout draws either.
                        val activityBannerItemViewModel: BaseActivityBannerJourneyItemViewModel = when(viewModel.appVariantType) {
                            AppVariantType.BOOKING -> ActivityBannerBookedJourneyItemViewModel(
                                activityBannerViewModel.isJourneyRowSelected,
                                viewModel::onRowSelected
                            )

                            else -> ActivityBannerJourneyItemViewModel(
                                viewModel.isJourneyRowSelected,
                                viewModel::onRowSelected
                            )
                        }

                        ActivityBannerJourneyItemLayout(activityBannerItemViewModel)
                    }
                    if (isBookingVisible) {
                        // The selection flag comes from calling isBookingRowSelected() at
                        // composition time, rather than from a property as in the journey row.
                        ActivityBannerBookingItemLayout(
                            ActivityBannerBookingItemViewModel(
                                viewModel.isBookingRowSelected(),
                                viewModel::onRowSelected
                            )
                        )
                    }

                    // An empty collection composes no reservations layout at all.
                    if (reservations.isNotEmpty()) {
                        // Builds one item view model per reservation entry, each told whether that
                        // entry is the selected row; three entries give three models, all handed
                        // to a single list layout.
                        val activityBannerItemViewModels = reservations.map {
                            ActivityBannerReservationItemViewModel(
                                it,
                                viewModel.isReservationRowSelected(it),
                                viewModel::onRowSelected
                            )
                        }
                        ActivityBannerReservationsItemLayout(activityBannerItemViewModels)
                    }
                }
            }
        }
    }
}
