/*
 * Draws one selectable activity-banner row per reservation view model, in list order, with title,
 * name, time and selection collected from each view model's state flows.
 */
package bike.x.ui.layout.home.topBanner.activityRow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerReservationItemViewModel
import bike.x.ui.common.view.XBText

@Composable
fun ActivityBannerReservationsItemLayout(
	viewModels: List<ActivityBannerReservationItemViewModel>,
) {
	// Each row collects its own flows, so an update in one view model refreshes that row's values.
	viewModels.forEach { viewModel ->
		val title by viewModel.titleLabelText.stateFlow.collectAsState()
		val name by viewModel.nameLabelText.stateFlow.collectAsState()
		// Used as is rather than collected from a flow.
		val expiresInLabelText = viewModel.expiresInLabelText
		// A null name or time is shown as an empty string.
		val time by viewModel.timeLabelText.stateFlow.collectAsState()
		val isSelected by viewModel.isSelected.stateFlow.collectAsState()
		ActivityBannerRowLayout(
			title = title,
			leftContent = {
				XBText(
					text = name ?: "",
					style = TextStyles.textOnBackground3Medium
				)
			},
			rightContent = {
				ActivityBannerRowRightItemLayout(
					primaryText = expiresInLabelText,
					secondaryText = time ?: ""
				)
			},
			isSelected = isSelected
		) {
			// The click hands the view model itself to its own onSelected.
			viewModel.onSelected(viewModel)
		}
	}
}
