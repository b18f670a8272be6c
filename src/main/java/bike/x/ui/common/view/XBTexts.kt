/*
 * Text helpers that turn the shared TextStyle into a Compose style through toComposeTextStyle. The
 * title, heading and link variants call XBText with a fixed style.
 */
package bike.x.ui.common.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.toComposeTextStyle
import com.splendo.kaluga.resources.Image

/**
 * The default maxLines of Int.MAX_VALUE sets no line limit; overflow beyond a smaller limit
 * follows Text's default.
 */
@Composable
fun XBText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyles.textOnBackground2Large,
    maxLines: Int = Int.MAX_VALUE,
) = Text(text = text, modifier = modifier, style = style.toComposeTextStyle(), maxLines = maxLines)

/**
 * A title is XBText with TextStyles.title.
 */
@Composable
fun XBTitleText(text: String, modifier: Modifier = Modifier) = XBText(text, modifier, TextStyles.title)

/**
 * A heading is XBText with TextStyles.heading.
 */
@Composable
fun XBHeadingText(text: String, modifier: Modifier = Modifier) = XBText(text, modifier, TextStyles.heading)

/**
 * clickable is chained after the caller's modifier, so the whole text area reacts to taps.
 */
@Composable
fun XBLinkText(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyles.linkText,
) = XBText(text, modifier.clickable(onClick = onClick), textStyle)

/**
 * The icon, tinted with iconTint, sits spacing before the text.
 */
@Composable
fun XBIconText(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle,
    icon: Image,
    iconSize: LayoutConstants.Size,
    iconTint: Int,
    spacing: Dp = 0.dp,
) = Row(modifier, Arrangement.spacedBy(spacing), Alignment.CenterVertically) {
    // The icon box takes iconSize's width and height in dp, and the tint int is read as an ARGB
    // colour.
    KalugaImageIcon(Modifier.size(iconSize.width.dp, iconSize.height.dp), icon, Color(iconTint))
    // The text gets no modifier of its own, so its size is set by its content within the Row.
    XBText(text, style = style)
}
