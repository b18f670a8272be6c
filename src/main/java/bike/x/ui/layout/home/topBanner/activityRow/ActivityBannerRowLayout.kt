/*
 * Draws a tappable banner card whose background comes from the theme's surface color when selected
 * and its background color otherwise; tapping it calls onSelect. Inside the card, the title and
 * the caller's left content share a left column that fills the spare width, and the right content
 * sits end-aligned at the right. ActivityBannerRowRightItemLayout emits one or two text lines with
 * no container of its own.
 */
package bike.x.ui.layout.home.topBanner.activityRow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.XBText

@Composable
fun ActivityBannerRowLayout(
    title: String,
    leftContent: @Composable () -> Unit,
    rightContent: @Composable () -> Unit,
    isSelected: Boolean,
    onSelect: () -> Unit,
) {
    val cardColor = if (isSelected) {
        LocalAppColors.current.surfaceColor.composeThemedColor()
    } else {
        LocalAppColors.current.backgroundColor.composeThemedColor()
    }

    NonElevatedRoundedCard(
        backgroundColor = cardColor,
        onClick = onSelect,
    ) {
        Row(
            modifier = Modifier
                .padding(
                    horizontal = LayoutConstants.paddingMedium.dp,
                    vertical = LayoutConstants.paddingSmallMedium.dp,
                ),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) makes Row measure the right column first and give this column only the
            // width left over, so long titles or left content cannot push the right content off
            // the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                XBText(
                    text = title,
                    style = TextStyles.textOnBackground2Medium,
                )

                // leftContent goes inside a Row, so anything it emits lines up side by side under
                // the title.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                    content = {
                        leftContent()
                    },
                )
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
                content = {
                    rightContent()
                },
            )
        }
    }
}

@Composable
fun ActivityBannerRowRightItemLayout(
    primaryText: String,
    primaryTextStyle: TextStyle = TextStyles.textOnBackground4Small,
    secondaryText: String?,
    secondaryTextStyle: TextStyle = TextStyles.textOnBackground2Medium,

    ) {
    // With no container here, the caller's layout stacks these texts, for example the end-aligned
    // right column of ActivityBannerRowLayout.
    XBText(primaryText, style = primaryTextStyle)

    // A null secondaryText drops the second line, but an empty string still emits a text.
    if (secondaryText != null) {
        XBText(secondaryText, style = secondaryTextStyle)
    }
}
