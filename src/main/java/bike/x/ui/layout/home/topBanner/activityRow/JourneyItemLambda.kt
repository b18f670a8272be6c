/*
 * Renders one journey row of the home top banner by turning its view model's state flows into
 * Compose state, so each new value recomposes the row. The title, lock badges and selection flag
 * come from the shared base type and feed ActivityBannerRowLayout. The right side depends on the
 * concrete subtype. Tapping the row hands the view model back to its own onSelected.
 */
package bike.x.ui.layout.home.topBanner.activityRow

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerBookedJourneyItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.BaseActivityBannerJourneyItemViewModel
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.view.XBIconText

/**
 * Each by-delegate reads the flow's current value during composition, so a visibility flag turning
 * false removes its badge on the next recomposition.
 */
internal val journeyItemLambda: @Composable (BaseActivityBannerJourneyItemViewModel) -> Unit = { viewModel: BaseActivityBannerJourneyItemViewModel ->
  val title by viewModel.titleLabelText.stateFlow.collectAsState()
  val openedLocksVisible by viewModel.isOpenedLocksVisible.stateFlow.collectAsState()
  val openedLocksCount by viewModel.openedLocksCountText.stateFlow.collectAsState()
  val closedLocksVisible by viewModel.isClosedLocksVisible.stateFlow.collectAsState()
  val closedLocksCount by viewModel.closedLocksCountText.stateFlow.collectAsState()
  val pendingLocksVisible by viewModel.isPendingLocksVisible.stateFlow.collectAsState()
  val pendingLocksCount by viewModel.pendingLocksCountText.stateFlow.collectAsState()
  val selected by viewModel.isSelected.stateFlow.collectAsState()

  ActivityBannerRowLayout(
    title = title,
    leftContent = {
      if (openedLocksVisible) {
        // Opened locks use the unlocked icon and the unlock colour for both text and tint, and the
        // end padding spaces this badge from any badge that follows.
        XBIconText(
          modifier = Modifier.padding(end = Dp(LayoutConstants.paddingMedium)),
          text = openedLocksCount,
          style = TextStyles.textOnUnLockMedium.copy(
            textColor = LocalAppColors.current.unlock,
          ),
          icon = Images.unlocked,
          iconSize = LayoutConstants.iconSizeSmall,
          iconTint = LocalAppColors.current.unlock,
          Dp(0f),
        )
      }
      if (closedLocksVisible) {
        // Closed and pending badges share the locked icon and the textOnPauseMedium base style.
        // They differ only in colour: pause here, onBackground4 for pending.
        XBIconText(
          modifier = Modifier.padding(end = Dp(LayoutConstants.paddingMedium)),
          text = closedLocksCount,
          style = TextStyles.textOnPauseMedium.copy(
            textColor = LocalAppColors.current.pause,
          ),
          icon = Images.locked,
          iconSize = LayoutConstants.iconSizeSmall,
          iconTint = LocalAppColors.current.pause,
          Dp(0f),
        )
      }
      if (pendingLocksVisible) {
        XBIconText(
          modifier = Modifier.padding(end = Dp(LayoutConstants.paddingMedium)),
          text = pendingLocksCount,
          style = TextStyles.textOnPauseMedium.copy(
            textColor = LocalAppColors.current.onBackground4,
          ),
          icon = Images.locked,
          iconSize = LayoutConstants.iconSizeSmall,
          iconTint = LocalAppColors.current.onBackground4,
          Dp(0f),
        )
      }
    },
    rightContent = {
      when (viewModel) {
        is ActivityBannerBookedJourneyItemViewModel -> {
          // infoItem exists only on the booked subtype, so it is collected inside this branch, and
          // its text styles are passed through unchanged.
          val infoItem by viewModel.infoItem.stateFlow.collectAsState()
          ActivityBannerRowRightItemLayout(
            primaryText = infoItem.primaryText,
            primaryTextStyle = infoItem.primaryTextStyle,
            secondaryText = infoItem.secondaryText,
            secondaryTextStyle = infoItem.secondaryTextStyle,
          )
        }
        is ActivityBannerJourneyItemViewModel -> {
          // Plain journeys show the fee over the total fee and pass no styles, so the layout's own
          // defaults apply. A view model of neither subtype leaves the right side empty.
          val fee by viewModel.feeLabelText.stateFlow.collectAsState()
          val totalFee by viewModel.totalFeeLabelText.stateFlow.collectAsState()
          ActivityBannerRowRightItemLayout(
            primaryText = fee,
            secondaryText = totalFee,
          )
        }
      }
    },
    isSelected = selected,
    onSelect = { viewModel.onSelected(viewModel) },
  )
}
