/*
 * Gathers small Compose helpers: a back-handler alias, a keyboard-visibility effect, and a click
 * modifier without a ripple. It also holds converters that turn the shared resource models (themed
 * colours, spacing, text styles and corner lists) into their Compose counterparts. None of them
 * keeps state beyond what Compose remembers for it.
 */
package bike.x.ui.common.util

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import bike.x.shared.models.RectCorner
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.FontWeight
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.ThemedColorProvider

/**
 * Forwards to the AndroidX activity-compose BackHandler, so callers in this module use one name
 * for it.
 */
@Composable
fun BackHandler(enabled: Boolean = true, onBackPressed: () -> Unit) =
    androidx.activity.compose.BackHandler(enabled, onBackPressed)

/**
 * Calls onShow when the soft keyboard appears and onHide when it goes.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EffectShowHideKeyboard(onShow: () -> Unit, onHide: () -> Unit) {
    // Keyed on visibility, the effect restarts only when the keyboard shows or hides, so each
    // callback fires once per change. It also fires once on first composition, which is onHide
    // when the keyboard starts closed.
    val isImeVisible = WindowInsets.isImeVisible
    LaunchedEffect(isImeVisible) { if (isImeVisible) onShow() else onHide() }
}

/**
 * composed gives each use site its own remembered interaction source. Setting the indication to
 * null is what removes the ripple.
 */
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier = composed {
    clickable(remember { MutableInteractionSource() }, indication = null, onClick = onClick)
}

/**
 * Picks the dark or light colour from the system dark-theme setting as read during composition.
 */
@Composable
fun ThemedColorProvider.composeThemedColor(): Color =
    Color(if (isSystemInDarkTheme()) darkColor else lightColor)

/**
 * The JvmName is needed because this function and the extension above would otherwise compile to
 * JVM methods with the same name and parameters.
 */
@JvmName("composeThemedColorOf")
@Composable
fun composeThemedColor(provider: ThemedColorProvider): Color = provider.composeThemedColor()

/**
 * Both spacing values are taken as dp.
 */
fun LayoutConstants.Spacing.toComposeContentPadding() = PaddingValues(horizontal = horizontal.dp, vertical = vertical.dp)

/**
 * Font sizes map to sp. A null lineHeight becomes Unspecified, so Compose uses its default. Both
 * when blocks are exhaustive expressions, so a new value in either shared enum must be mapped here
 * or this stops compiling.
 */
fun TextStyle.toComposeTextStyle() = androidx.compose.ui.text.TextStyle(
    color = Color(textColor),
    fontSize = fontSize.sp,
    fontWeight = when (font) {
        FontWeight.REGULAR -> androidx.compose.ui.text.font.FontWeight.Normal
        FontWeight.MEDIUM -> androidx.compose.ui.text.font.FontWeight.Medium
        FontWeight.SEMIBOLD -> androidx.compose.ui.text.font.FontWeight.SemiBold
        FontWeight.BOLD -> androidx.compose.ui.text.font.FontWeight.Bold
    },
    lineHeight = lineHeight?.sp ?: TextUnit.Unspecified,
    textAlign = when (textAlign) {
        TextAlign.START -> androidx.compose.ui.text.style.TextAlign.Start
        TextAlign.CENTER -> androidx.compose.ui.text.style.TextAlign.Center
        TextAlign.END -> androidx.compose.ui.text.style.TextAlign.End
    },
    textDecoration = if (isUnderlined) TextDecoration.Underline else null,
)

/**
 * Rounds only the listed corners; ALL_CORNERS rounds every one.
 */
fun List<RectCorner>.toComposeRoundedCornerShape(radius: Dp): Shape {
    // Worked example: [TOP_LEFT, BOTTOM_RIGHT] with 8 dp gives topStart 8, topEnd 0, bottomEnd 8
    // and bottomStart 0. Left maps to start, so in right-to-left layouts the rounded corners
    // mirror.
    fun radiusOf(corner: RectCorner) = if (RectCorner.ALL_CORNERS in this || corner in this) radius else 0.dp
    return RoundedCornerShape(
        topStart = radiusOf(RectCorner.TOP_LEFT),
        topEnd = radiusOf(RectCorner.TOP_RIGHT),
        bottomEnd = radiusOf(RectCorner.BOTTOM_RIGHT),
        bottomStart = radiusOf(RectCorner.BOTTOM_LEFT),
    )
}
