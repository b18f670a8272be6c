/*
 * Gives the app's buttons one look. XBTextButton and XBIconTextButton go through the private
 * XBButton. XBButton turns nullable ARGB colour ints into Compose colours and, when they are
 * absent, falls back to the theme colours from LocalAppColors. XBIconButton and XBLinkButton build
 * directly on Material's IconButton and TextButton. PersonalAccountSignInButton draws a drawable
 * resource as a plain clickable image, with no button frame.
 */
package bike.x.ui.common.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import com.splendo.kaluga.resources.Image

/**
 * Without colours the button is filled with the primary colour; disabled buttons are greyed out.
 */
@Composable
private fun XBButton(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    textColor: Int?,
    backgroundColor: Int?,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable () -> Unit,
) = Button(
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
    colors = ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor?.let { Color(it) } ?: LocalAppColors.current.primaryColor.composeThemedColor(),
        contentColor = textColor?.let { Color(it) } ?: LocalAppColors.current.onPrimaryColor.composeThemedColor(),
    ),
    contentPadding = contentPadding,
    elevation = null,
) { content() }

/**
 * A text button that can show a second, caption-styled line. It uses the same default content
 * padding as XBButton.
 */
@Composable
fun XBTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    secondaryText: String? = null,
    textColor: Int? = null,
    backgroundColor: Int? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
) = XBButton(onClick, modifier, enabled, textColor, backgroundColor, contentPadding) {
    // Centring both lines horizontally puts a shorter caption in the middle, under the main text.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text)
        // When secondaryText is null, no second Text is composed, so the button keeps a single
        // line.
        secondaryText?.let { Text(it, style = MaterialTheme.typography.caption) }
    }
}

/**
 * No contentPadding is passed here, so XBButton uses ButtonDefaults.ContentPadding. The icon
 * parameter has no default, so callers must pass it, even if only null.
 */
@Composable
fun XBIconTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: Image?,
    iconSize: LayoutConstants.Size = LayoutConstants.iconSizeMedium,
    iconColor: Int? = null,
    textColor: Int? = null,
    backgroundColor: Int? = null,
) = XBButton(onClick, modifier, enabled, textColor, backgroundColor) {
    // spacedBy only adds gaps between children, so with a null icon the text gets no leading
    // space.
    Row(horizontalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp), verticalAlignment = Alignment.CenterVertically) {
        icon?.let {
            // With no iconColor the tint is Color.Unspecified, which Material's Icon treats as no
            // tint, so the painter keeps its own colours. The null description leaves the meaning
            // to the text beside the icon.
            Icon(it.painter(), null, Modifier.size(iconSize.width.dp, iconSize.height.dp), iconColor?.let { c -> Color(c) } ?: Color.Unspecified)
        }
        Text(text)
    }
}

/**
 * An icon-only button; contentDescription is its word for those who cannot see the icon.
 */
@Composable
fun XBIconButton(
    icon: Image?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentDescription: String? = null,
) = IconButton(onClick = onClick, modifier = modifier.alpha(if (enabled) 1f else 0.4f), enabled = enabled) {
    // The untinted icon is drawn in its own colours. A null icon gives an empty button that still
    // calls onClick while enabled.
    icon?.let { Icon(it.painter(), contentDescription, tint = Color.Unspecified) }
}

/**
 * A borderless TextButton whose label is drawn by XBText in the given shared style.
 */
@Composable
fun XBLinkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyles.linkButton,
) = TextButton(onClick = onClick, modifier = modifier) { XBText(text, style = style) }

/**
 * An image-only sign-in control built from an Android drawable resource id.
 */
@Composable
fun PersonalAccountSignInButton(@DrawableRes icon: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The Context is read during composition because the drawable is loaded through it.
    val context = LocalContext.current
    // Keying remember on icon loads the drawable once per resource id rather than on every
    // recomposition. The !! throws a NullPointerException if getDrawable returns null.
    val painter = remember(icon) { DrawablePainter(context.getDrawable(icon)!!) }
    // clickable is chained onto the caller's modifier, so a tap anywhere on the image calls
    // onClick.
    Image(painter, null, modifier.clickable(onClick = onClick))
}
