/*
 * Draws the bike selection card: a header with a close button, the bike number field, a status
 * area, an unlock button and optional bottom text. Each piece of state comes from one of the view
 * model's state flows through collectAsState, so the card recomposes when the view model publishes
 * a new value. User actions go back to the view model only through method references: close, show
 * keyboard, and select and unlock. While a selection is pending, the close button is hidden and
 * the unlock button is disabled.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot.selectBike

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.selectBike.BaseSelectBikeViewModel
import bike.x.shared.viewModels.selectBike.SelectBikeViewModel
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.XBIconTextButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTitleText

/**
 * Stored as a composable lambda over the base view model, so any subclass can be passed in. The
 * focus requester is the one the view model focuses the bike number field with.
 */
val selectBikeLayoutLambda: @Composable (BaseSelectBikeViewModel, FocusRequester) -> Unit = { viewModel, focusRequester ->
    NonElevatedRoundedCard(
        modifier = Modifier.padding(all = LayoutConstants.paddingSmall.dp),
        backgroundColor = composeThemedColor(localAppColors.current.surfaceColor)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each flag is collected on its own and read by more than one branch below, so the
            // status area and the unlock button can each react to a different flag.
            val isSelectionUnavailable by viewModel.isSelectionUnavailable.stateFlow.collectAsState()
            val isSelectionAvailable by viewModel.isSelectionAvailable.stateFlow.collectAsState()
            val isSelectionPending by viewModel.isSelectionPending.stateFlow.collectAsState()
            val bottomText by viewModel.bottomText.stateFlow.collectAsState()
            // The close button is hidden while a selection is pending.
            SelectBikeRoundedCardHeader(
                onCrossPressed = viewModel::onClosePressed,
                isCloseButtonVisible = !isSelectionPending,
                text = viewModel.titleText
            )
            // The focus requester is attached to this field's modifier, after the top padding, so
            // a request on it moves focus to the bike number field.
            SelectBikeTextField(
                bikeIdDigitCount = viewModel.bikeIdDigitCount,
                bikeNumber = viewModel.bikeNumber,
                isSelectionUnavailable = isSelectionUnavailable,
                isSelectionPending = isSelectionPending,
                modifier = Modifier.padding(top = LayoutConstants.paddingLarge.dp).focusRequester(focusRequester),
                onShowKeyboardClick = viewModel::showKeyboard
            )
            // The status area shows at most one item. The when block is checked in this order:
            // unavailable, then available, then notes.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = LayoutConstants.paddingMediumLarge.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Collected before the when block, so the notes value stays current even when
                // another branch is showing.
                val notesText by viewModel.notesText.stateFlow.collectAsState()
                when {
                    // This branch is checked first, so if both flags are true the error text is
                    // shown instead of the bike type.
                    isSelectionUnavailable -> XBText(
                        text = viewModel.notAvailableText,
                        modifier = Modifier.padding(top = LayoutConstants.paddingMediumLarge.dp),
                        style = TextStyles.textErrorLarge,
                    )
                    // The bike type flow is collected only inside this branch. Payment info is
                    // added only when the view model is a SelectBikeViewModel. Any other subclass
                    // of the base shows just the type title.
                    isSelectionAvailable -> {
                        val bikeTypeText by viewModel.bikeTypeText.stateFlow.collectAsState()
                        XBTitleText(
                            text = bikeTypeText,
                            modifier = Modifier.padding(top = LayoutConstants.paddingMediumLarge.dp),
                        )
                        (viewModel as? SelectBikeViewModel)?.let { it.PaymentInfoLayout() }
                    }
                    // The notes show only when the bike is neither unavailable nor available and
                    // the text is not empty. For example, with both flags false and notesText
                    // equal to "", nothing is drawn here.
                    notesText.isNotEmpty() -> Text(
                        text = notesText,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(top = LayoutConstants.paddingSmall.dp)
                            .padding(horizontal = LayoutConstants.paddingLarge.dp),
                        style = TextStyle(
                            color = composeThemedColor(localAppColors.current.onBackgroundColor),
                        )
                    )
                }
            }
            // This button depends only on isSelectionAvailable, not on the unavailable flag. While
            // a selection is pending it stays visible but is disabled.
            if (isSelectionAvailable) {
                val buttonText by viewModel.buttonTitle.stateFlow.collectAsState()
                XBIconTextButton(
                    modifier = Modifier
                        .padding(horizontal = LayoutConstants.paddingSmall.dp)
                        .padding(bottom = LayoutConstants.paddingSmall.dp)
                        .fillMaxWidth(),
                    textColor = localAppColors.current.onUnlock,
                    icon = Images.unlocked,
                    iconColor = localAppColors.current.onUnlock,
                    iconSize = LayoutConstants.iconSizeMedium,
                    text = buttonText,
                    backgroundColor = localAppColors.current.unlock,
                    onClick = viewModel::onSelectAndUnlockPressed,
                    enabled = !isSelectionPending,
                )
            }
            // The bottom text is collected at the top of the column and skipped when it is empty.
            // Its centering comes from the shared resources TextAlign enum, set by copying the
            // base style, not from Compose's TextAlign.
            if (bottomText.isNotEmpty()) {
                XBText(
                    text = bottomText,
                    style = TextStyles.textOnBackground2Large.copy(
                        textAlign = bike.x.shared.resources.TextAlign.CENTER,
                    ),
                    modifier = Modifier
                        .padding(bottom = LayoutConstants.paddingLarge.dp)
                        .padding(horizontal = LayoutConstants.paddingLarge.dp),
                )
            }
        }
    }
}
