/*
 * Renders the bike-locking instructions screen from a LockBikeViewModel. It collects the animation
 * and text state flows, so a new value in either recomposes the screen, while title, chat
 * visibility, animation color and verify text are read directly from the view model. An outer
 * column stacks the top bar above a centered inner column that holds the animation and both texts.
 */
package bike.x.ui.layout.home.bottomBanner.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.journey.LockBikeViewModel
import bike.x.ui.common.animation.LockInstructionsAnimation
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.view.XBText

// Full-screen locking instructions: top bar, optional animation and the instruction texts
internal val lockingInstructionsContent: @Composable (LockBikeViewModel) -> Unit = { viewModel ->
    val animationState by viewModel.animation.stateFlow.collectAsState()
    val text by viewModel.text.stateFlow.collectAsState()
    Column(
        modifier = Modifier.background(composeThemedColor(localAppColors.current.primaryColor)).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The close and chat buttons are wired to the view model's handlers as method references,
        // and the chat flag is passed straight through.
        LockingInstructionTopBar(
            title = viewModel.title,
            leftButtonAction = viewModel::onClosePressed,
            rightButtonAction = viewModel::onChatPressed,
            isChatVisible = viewModel.isChatButtonVisible,
            modifier = Modifier.padding(
                top = LayoutConstants.paddingLarge.dp,
                bottom = LayoutConstants.paddingLarge.dp
            )
        )
        // As an unweighted child of the outer column, this fills the height left below the top
        // bar, so its children are centered as a group in that remaining space.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null animation state skips the animation, leaving only the two texts centered,
            // still with the doubled top gap above the main text.
            animationState?.let {
                LockInstructionsAnimation(
                    state = it,
                    animationColor = viewModel.animationColor
                )
            }
            // The top gap is twice paddingHuge (32 gives 64dp), which sets the main text well
            // apart from the animation above it.
            XBText(
                text,
                modifier = Modifier.padding(horizontal = LayoutConstants.paddingHuge.dp).padding(
                    top = (LayoutConstants.paddingHuge * 2).dp
                ),
                style = TextStyles.textOnPrimary.copy(
                    textAlign = TextAlign.CENTER
                )
            )
            // The verify text is read directly rather than collected from a flow, and its top gap
            // is a single paddingHuge, half the gap above the main text.
            XBText(
                viewModel.verifyText,
                modifier = Modifier.padding(horizontal = LayoutConstants.paddingHuge.dp).padding(
                    top = LayoutConstants.paddingHuge.dp
                ),
                style = TextStyles.textOnPrimary.copy(
                    textAlign = TextAlign.CENTER
                )
            )
        }
    }
}
