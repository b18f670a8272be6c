/*
 * Renders one subscription entry as a Compose row driven by a SubscriptionsRowViewModel: a text
 * column with the name, subtitle and an optional cancelled notice, beside exactly one action
 * button, with an optional divider underneath. Values exposed as flows are collected as Compose
 * state, so the row recomposes when they change, while the other view-model fields are read
 * directly on each composition. The cancel, resume and acquire actions can be triggered from the
 * button or by tapping the whole row, and both paths check the states in the same order: cancel
 * first, then resume, then acquire.
 */
package bike.x.ui.layout.profile.subscription

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.subscriptions.SubscriptionsRowViewModel
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.toComposeContentPadding
import bike.x.ui.common.view.XBIconButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.roundedCornerShape
import com.splendo.kaluga.resources.tinted

@Composable
fun SubscriptionRow(viewModel: SubscriptionsRowViewModel) {

    val name = viewModel.name
    // Every collected flag below is later compared with == true, so a null value behaves exactly
    // like false, meaning hidden or disabled.
    val subtitle by viewModel.subtitle.stateFlow.collectAsState()
    val isCancelButtonVisible by viewModel.isCancelButtonVisible.stateFlow.collectAsState()
    val isSubscriptionAcquirable by viewModel.isSubscriptionAcquirable.stateFlow.collectAsState()
    val isCancelButtonEnabled by viewModel.isCancelButtonEnabled.stateFlow.collectAsState()
    val isResumeButtonVisible by viewModel.isResumeButtonVisible.stateFlow.collectAsState()
    val isResumeButtonEnabled by viewModel.isResumeButtonEnabled.stateFlow.collectAsState()

    // The padding sits before clickable in the chain, so the padded margin is outside the tappable
    // area.
    Row(
        modifier = Modifier
            .padding(
                horizontal = LayoutConstants.paddingMediumLarge.dp,
                vertical = LayoutConstants.paddingMedium.dp
            ).clickable {
                // Tapping the row triggers the same action as the visible, enabled button
                if (isCancelButtonVisible == true && isCancelButtonEnabled == true) viewModel.onCancelPressed()
                else if (isResumeButtonVisible == true && isResumeButtonEnabled == true) viewModel.onResumeSubscriptionPressed()
                else if (isSubscriptionAcquirable == true) viewModel.onSubscriptionPressed()
            },
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        // The weight of 3f pairs with the cancel button's weight of 1f, splitting the width three
        // to one. The icon buttons have no weight, so they are measured first and this column
        // takes all the remaining width.
        Column(
            modifier = Modifier.weight(3f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            XBText(name, style = TextStyles.rowTitle)
            XBText(subtitle, style = TextStyles.rowText)
            // This flag is read directly rather than collected, so it updates only when something
            // else recomposes the row.
            if(viewModel.isCancelledSubscriptionTextVisible) {
                XBText(viewModel.cancelledSubscriptionText, style = TextStyles.textErrorSmall)
            }
        }
        // A visible cancel button wins even if resume is also visible. Otherwise the resume button
        // is shown, and failing that the acquire button. Only one of the three is ever composed.
        if (isCancelButtonVisible == true) {
            XBTextButton(
                modifier = Modifier
                    .clip(roundedCornerShape(LayoutConstants.cornerRadiusMedium.dp))
                    .height(LayoutConstants.smallButtonHeight.dp)
                    .weight(1f)
                    .align(Alignment.CenterVertically),
                text = viewModel.cancelButtonText,
                enabled = isCancelButtonEnabled == true,
                onClick = { viewModel.onCancelPressed() },
                textColor = viewModel.cancelButtonTextColor,
                backgroundColor = viewModel.cancelButtonColor,
                contentPadding = viewModel.cancelButtonContentPadding.toComposeContentPadding()
            )
        } else if (isResumeButtonVisible == true) {
            // Uses the same icon and tint as the acquire button, so the two differ only in their
            // action and enabled flag.
            XBIconButton(
                icon = viewModel.acquirableSubscriptionButtonIcon.tinted(viewModel.acquirableSubscriptionIconColor),
                onClick = { viewModel.onResumeSubscriptionPressed() },
                enabled = isResumeButtonEnabled == true,
            )
        } else {
            // This fallback is always composed when neither other button is visible. It stays
            // disabled when isSubscriptionAcquirable is null or false.
            XBIconButton(
                icon = viewModel.acquirableSubscriptionButtonIcon.tinted(viewModel.acquirableSubscriptionIconColor),
                onClick = { viewModel.onSubscriptionPressed() },
                enabled = isSubscriptionAcquirable == true,
            )
        }

    }
    // The divider is drawn below the Row rather than inside it, at half opacity.
    if (viewModel.shouldDrawSeparator) {
        Divider(
            modifier = Modifier.alpha(0.5f),
            color = LocalAppColors.current.onBackground4Color.composeThemedColor()
        )
    }
}
