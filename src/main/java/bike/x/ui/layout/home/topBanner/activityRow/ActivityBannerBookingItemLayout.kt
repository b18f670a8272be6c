/*
 * Draws one booking row of the activity banner from four state flows of its view model,
 * recomposing whenever any of them emits.
 */
package bike.x.ui.layout.home.topBanner.activityRow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerBookingItemViewModel

@Composable
fun ActivityBannerBookingItemLayout(viewModel: ActivityBannerBookingItemViewModel) {
    val title = viewModel.titleLabelText.stateFlow.collectAsState().value
    val selected = viewModel.isSelected.stateFlow.collectAsState().value
    // Its primary and secondary text fill the right-hand side of the row.
    val item = viewModel.infoItem.stateFlow.collectAsState().value
    val expired = viewModel.isExpired.stateFlow.collectAsState().value

    // An expired booking draws nothing at all, not even an empty row.
    if (!expired) {
        ActivityBannerRowLayout(
            title = title,
            leftContent = bookingItemLambda,
            rightContent = {
                ActivityBannerRowRightItemLayout(
                    primaryText = item.primaryText,
                    secondaryText = item.secondaryText
                )
            },
            isSelected = selected,
            onSelect = {
                viewModel.onSelected(viewModel)
            }
        )
    }
}
