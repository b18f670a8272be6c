/*
 * LockingInstructionsLayout builds a LockBikeViewModel for each JourneyInfo and renders it with
 * the shared lockingInstructionsContent lambda. LockingInstructionTopBar is the bar that lambda
 * places at the top, with icons tinted onPrimary.
 */
package bike.x.ui.layout.home.bottomBanner.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.Strings
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.RoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.journey.LockBikeViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.view.XBIconButton
import bike.x.ui.common.view.XBText
import com.splendo.kaluga.resources.tinted

/**
 * The locking instructions for the journey's bike, shown until the lock is closed.
 */
@Composable
fun LockingInstructionsLayout(journeyInfo: JourneyInfo, navigator: RoutingNavigator<*>) {
    // A new view model is built only when journeyInfo changes; a different navigator alone does
    // not rebuild it.
    val viewModel = remember(journeyInfo) { LockBikeViewModel(journeyInfo, navigator) }
    // The body is the lockingInstructionsContent lambda, which receives the view model.
    ViewModelComposable(viewModel, isLeaf = true, body = lockingInstructionsContent)
}

/**
 * Close on the left, the title, and the chat button on the right when it is visible.
 */
@Composable
fun LockingInstructionTopBar(
    title: String,
    leftButtonAction: () -> Unit,
    rightButtonAction: () -> Unit,
    isChatVisible: Boolean,
    modifier: Modifier = Modifier,
) = Row(
    modifier.fillMaxWidth().padding(horizontal = LayoutConstants.paddingMedium.dp),
    Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
    Alignment.CenterVertically,
) {
    // onPrimary is used so the icons stand out against the primary-coloured screen behind this
    // bar.
    val color = LocalAppColors.current.onPrimary
    XBIconButton(Images.close.tinted(color), leftButtonAction, contentDescription = Strings.closeButtonTitle)
    // weight(1f) gives the title all the space between the buttons, so hiding chat widens the
    // title rather than moving the close button.
    XBText(title, Modifier.weight(1f), TextStyles.lockingInstructionTitle)
    // When chat is not visible the button is not composed at all, so it takes no space.
    if (isChatVisible) XBIconButton(Images.chat.tinted(color), rightButtonAction, contentDescription = Strings.chatButtonTitle)
}
