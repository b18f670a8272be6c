/*
 * Draws a profile settings card with a header and a column of tappable rows for account, payment
 * or subscription, and notifications. ProfileRoundedCard passes each label pair and callback to
 * ProfileSettingsRow. ProfileSettingsRow stacks a title and a detail line in a full-width
 * clickable box, with an optional tinted disclosure icon and an optional divider. No state is kept
 * here: taps are passed straight to the callbacks the caller supplies.
 */
package bike.x.ui.layout.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.roundedCornerShape
import bike.x.ui.common.view.XBIconButton
import bike.x.ui.common.view.XBText

import com.splendo.kaluga.resources.tinted

@Composable
fun ProfileRoundedCard(
    title: String,
    subtitle: String,
    accountLabelText: String,
    accountDetailsLabelText: String,
    paymentLabelText: String,
    paymentDetailsLabelText: String,
    notificationsLabelText: String,
    notificationsDetailsLabelText: String,
    onAccountPressed: () -> Unit,
    onPaymentPressed: () -> Unit,
    onNotificationsPressed: () -> Unit,
    modifier: Modifier = Modifier,
    requiresPaymentInfo: Boolean,
    isSubscriptionsRowVisible: Boolean,
    subscriptionText: String,
    subscriptionDetailsLabelText: String,
    onSubscriptionsPressed: () -> Unit,
) = NonElevatedRoundedCard(
    modifier = modifier.padding(horizontal = LayoutConstants.paddingMedium.dp),
    shape = roundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ProfileHeader(
            title = title,
            body = subtitle,
        )

        ProfileSettingsRow(
            title = accountLabelText,
            detail = accountDetailsLabelText,
            onClick = onAccountPressed,
        )

        // At most one row comes between the account and notifications rows. The subscription row
        // replaces the payment row when visible, and isSubscriptionsRowVisible has no effect unless
        // requiresPaymentInfo is true.
        if (requiresPaymentInfo) {
            if (isSubscriptionsRowVisible) {
                ProfileSettingsRow(
                    title = subscriptionText,
                    detail = subscriptionDetailsLabelText,
                    onClick = onSubscriptionsPressed,
                )
            } else {
                ProfileSettingsRow(
                    title = paymentLabelText,
                    detail = paymentDetailsLabelText,
                    onClick = onPaymentPressed,
                )
            }
        }

        // The divider is turned off only on this row because it is always the last one, so no line
        // is drawn against the card's bottom edge.
        ProfileSettingsRow(
            title = notificationsLabelText,
            detail = notificationsDetailsLabelText,
            showDivider = false,
            onClick = onNotificationsPressed,
        )
    }
}

@Composable
fun ProfileSettingsRow(
    title: String,
    detail: String,
    onClick: () -> Unit,
    showDivider: Boolean = true,
    showEndIcon: Boolean = true,
) = Box(
    modifier = Modifier
        .fillMaxWidth()
        .padding(top = LayoutConstants.paddingMedium.dp)
        .clickable { onClick() }
) {
    Column(
        modifier = Modifier
            .align(Alignment.CenterStart)
            .padding(start = LayoutConstants.paddingLarge.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        XBText(title)
        XBText(detail, style = TextStyles.textOnBackground4Medium)
        // The box has only top padding, so this spacer inside the column provides the space below
        // the text and sets the lower part of the row's height.
        Spacer(Modifier.height(LayoutConstants.paddingMediumLarge.dp))
    }

    if (showEndIcon) {
        // The icon button calls the same onClick as the row, so a tap on either one triggers the
        // callback once.
        XBIconButton(
            icon = Images.disclosure.tinted(LocalAppColors.current.onBackground4),
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = LayoutConstants.paddingLarge.dp),
            onClick = onClick,
        )
    }

    if (showDivider) {
        // BottomStart puts the divider on the box's bottom edge, under the spacer. The 0.5 alpha
        // draws the themed colour at half opacity.
        Divider(
            color = LocalAppColors.current.onBackground4Color.composeThemedColor(),
            modifier = Modifier.align(Alignment.BottomStart).alpha(0.5f),
        )
    }
}
