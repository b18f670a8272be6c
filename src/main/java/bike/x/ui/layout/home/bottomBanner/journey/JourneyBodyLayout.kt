/*
 * Renders the home banner's journey panel as a rounded card whose content depends on whether a
 * bike is selected. The view model's button and bottom-text flows are collected as Compose state,
 * so changes to them recompose the panel. With a bike selected, the card shows journey details and
 * an action button, with a label below it; otherwise the card shows only the given placeholder
 * text.
 */
package bike.x.ui.layout.home.bottomBanner.journey

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.journey.content.BaseJourneyContentViewModel
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.util.toComposeRoundedCornerShape
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.layout.home.bottomBanner.parkingSpot.BottomLabel

/**
 * Forwards to JourneyBodyLayoutImpl with the view model moved to third position; the modifier
 * passes through unchanged.
 */
@Composable
internal fun JourneyBodyLayout(
    viewModel: BaseJourneyContentViewModel,
    isBikeSelected: Boolean,
    noBikeSelectedText: String,
    modifier: Modifier = Modifier
) {
    JourneyBodyLayoutImpl(isBikeSelected, noBikeSelectedText, viewModel, modifier)
}

@Composable
internal fun JourneyBodyLayoutImpl(
    isBikeSelected: Boolean,
    noBikeSelectedText: String,
    viewModel: BaseJourneyContentViewModel,
    modifier: Modifier = Modifier
) {
    // Each subscription lasts while this composable stays in composition, and reading .value below
    // ties recomposition to that flow.
    val buttonTitle = viewModel.buttonTitle.stateFlow.collectAsState()
    val buttonTitleColor = viewModel.buttonTitleColor.stateFlow.collectAsState()
    val buttonColor = viewModel.buttonColor.stateFlow.collectAsState()
    val isButtonEnabled = viewModel.isButtonEnabled.stateFlow.collectAsState()
    val buttonIcon = viewModel.buttonIcon.stateFlow.collectAsState()
    val bottomText = viewModel.bottomText.stateFlow.collectAsState()
    // The item list is passed on as read here, not collected as state.
    val infoItems = viewModel.infoItems
    val surfaceColor = localAppColors.current.surfaceColor.composeThemedColor()

    NonElevatedRoundedCard(
        modifier = modifier.fillMaxWidth(),
        backgroundColor = surfaceColor,
        shape = viewModel.roundedCorners.toComposeRoundedCornerShape(
            LayoutConstants.cornerRadiusMedium.dp
        )
    ) {
        // Only this branch wires the button, whose press calls the view model's onButtonPressed.
        if (isBikeSelected) {
            SelectedJourneyLayout(
                items = infoItems,
                buttonText = buttonTitle.value,
                buttonTextColor = buttonTitleColor.value,
                buttonColor = buttonColor.value,
                buttonIcon = buttonIcon.value,
                isButtonEnabled = isButtonEnabled.value,
                onButtonPressed = viewModel::onButtonPressed
            )
        } else {
            NoJourneySelectedLayout(
                text = noBikeSelectedText
            )
        }
    }
    // Emitted as a sibling after the card rather than inside it, so its placement comes from the
    // caller's layout.
    if (isBikeSelected) {
        BottomLabel(bottomText.value)
    }
}
