/*
 * Stacks two round icon buttons, profile and re-centre, in a column with small spacing. Each press
 * goes straight to the ToolbarViewModel, and the icons come from the view model tinted with the
 * theme's primary colour.
 */
package bike.x.ui.layout.home.topBanner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.Strings
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.toolbar.ToolbarViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.XBIconButton
import com.splendo.kaluga.resources.tinted

/**
 * The map buttons: profile, and re-centre on the user's position.
 */
@Composable
fun ToolbarLayout(viewModel: ToolbarViewModel, modifier: Modifier = Modifier) = ViewModelComposable(viewModel) {
    val colors = LocalAppColors.current
    // One modifier is reused for both buttons, giving each the same circular surface-coloured
    // background behind its icon.
    val buttonModifier = Modifier.background(colors.surfaceColor.composeThemedColor(), CircleShape)
    // The caller's modifier goes to the column, so its placement applies to both buttons together.
    Column(modifier, Arrangement.spacedBy(LayoutConstants.paddingSmall.dp)) {
        XBIconButton(it.profileIcon.tinted(colors.primary), it::onProfilePressed, buttonModifier, contentDescription = Strings.profileButtonTitle)
        XBIconButton(it.recenterIcon.tinted(colors.primary), it::onRecenterPressed, buttonModifier, contentDescription = Strings.recenterButtonTitle)
    }
}
