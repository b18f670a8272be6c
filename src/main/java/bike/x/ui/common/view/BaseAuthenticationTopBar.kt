/*
 * Draws the top bar of the authentication screens as one full-width row with horizontal padding.
 * Every icon button is tinted with the theme's onBackground colour and carries a localised content
 * description.
 */
package bike.x.ui.common.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.Strings
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.util.LocalAppColors
import com.splendo.kaluga.resources.tinted

/**
 * Chooses only the icon on the left. Both values call onBackPressed.
 */
enum class AuthNavigationType { Back, Close }

/**
 * A back arrow or a close cross (by navigationType) on the left; on the right an optional close
 * cross and the chat button.
 */
@Composable
fun BaseAuthenticationTopBar(
    modifier: Modifier = Modifier,
    onBackPressed: () -> Unit,
    onChatPressed: () -> Unit = {},
    navigationType: AuthNavigationType = AuthNavigationType.Back,
    isNavigationButtonVisible: Boolean = true,
    isChatButtonVisible: Boolean = false,
    onClosePressed: (() -> Unit)? = null,
) = Row(modifier.fillMaxWidth().padding(horizontal = LayoutConstants.paddingMedium.dp), verticalAlignment = Alignment.CenterVertically) {
    val color = LocalAppColors.current.onBackground
    // When the navigation button is hidden the left side is empty, and the spacer still pushes the
    // right-hand buttons to the end.
    if (isNavigationButtonVisible) {
        when (navigationType) {
            AuthNavigationType.Back -> XBIconButton(Images.back.tinted(color), onBackPressed, contentDescription = Strings.backButtonTitle)
            AuthNavigationType.Close -> XBIconButton(Images.close.tinted(color), onBackPressed, contentDescription = Strings.closeButtonTitle)
        }
    }
    // The weight takes all remaining width, so the optional close and chat buttons sit at the end
    // of the row.
    Spacer(Modifier.weight(1f))
    // Shown only when a callback is passed, independently of navigationType. With the Close type
    // and onClosePressed set, a cross appears on both sides.
    onClosePressed?.let { XBIconButton(Images.close.tinted(color), it, contentDescription = Strings.closeButtonTitle) }
    if (isChatButtonVisible) XBIconButton(Images.chat.tinted(color), onChatPressed, contentDescription = Strings.chatButtonTitle)
}
