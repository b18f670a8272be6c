/*
 * Shows the permissions screen through a PermissionsViewModel and provides the building blocks for
 * its content: a header with a title and subtitle, and a card per permission with a picture, texts
 * and a full-width action button. The screen body itself is the lambda held by
 * PermissionsLayoutSingletons. The header and the card take plain values and a callback, so they
 * hold no state.
 */
package bike.x.ui.layout.permission

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.permissions.PermissionsViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.view.KalugaImage
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.XBIconTextButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTitleText
import com.splendo.kaluga.resources.Image

/**
 * Asks for the permissions and services the app needs, over the home screen.
 */
@Composable
fun PermissionsLayout() {
    // remember has no keys, so one view model lives as long as this composable stays in
    // composition.
    val viewModel = remember { PermissionsViewModel() }
    ViewModelComposable(viewModel, isLeaf = true, body = PermissionsLayoutSingletons.permissionsLayoutLambda)
}

/**
 * Title and subtitle stack in a column that takes the caller's modifier.
 */
@Composable
fun PermissionsHeaderLayout(title: String, subtitle: String, modifier: Modifier = Modifier) = Column(modifier) {
    XBTitleText(title)
    XBText(subtitle, style = TextStyles.textOnBackground3Medium)
}

/**
 * One permission: its picture, title and description, and the button that requests it or opens
 * the settings; the button's icon shows the state.
 */
@Composable
fun PermissionLayout(
    title: String,
    description: String,
    imagePlaceholder: Image,
    buttonText: String,
    statusIcon: Image,
    onPressed: () -> Unit,
    isButtonEnabled: Boolean,
    modifier: Modifier = Modifier,
) = NonElevatedRoundedCard(modifier.fillMaxWidth()) {
    Column(Modifier.fillMaxWidth(), Arrangement.spacedBy(LayoutConstants.paddingSmall.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(LayoutConstants.paddingMedium.dp), verticalAlignment = Alignment.CenterVertically) {
            // Both sides take the width of iconSizeLarge, so the picture is always square.
            KalugaImage(Modifier.size(LayoutConstants.iconSizeLarge.width.dp), imagePlaceholder)
            // Weight 1 lets the texts take the width left beside the picture, so they wrap instead
            // of pushing the picture out.
            Column(Modifier.weight(1f)) {
                XBText(title, style = TextStyles.textOnBackground2Large)
                XBText(description, style = TextStyles.textOnBackground3Medium)
            }
        }
        XBIconTextButton(text = buttonText, onClick = onPressed, modifier = Modifier.fillMaxWidth(), enabled = isButtonEnabled, icon = statusIcon)
    }
}
