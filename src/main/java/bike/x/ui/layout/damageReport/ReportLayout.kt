/*
 * Renders the damage report prompt in Compose, with a close button pinned over a centered column
 * that holds a title, a description and two answer buttons. All text comes from
 * ReportDamageViewModel, and every tap is passed to it: close calls onBackPressed, the wrench
 * button calls onNextPressed, and the check button calls finishJourney(false). No state is kept
 * here.
 */
package bike.x.ui.layout.damageReport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.damageReport.ReportDamageViewModel
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.view.XBIconButton
import bike.x.ui.common.view.XBIconTextButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTitleText
import com.splendo.kaluga.resources.tinted

@Composable
fun ReportDamageLayout(viewModel: ReportDamageViewModel) {
    Box(
        modifier = Modifier.padding(Dp(LayoutConstants.paddingSmall)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The icon is tinted with the theme's onBackground color and aligned to TopEnd, overriding
        // the Box's TopStart default so it sits in the top-right corner.
        XBIconButton(
            Images.close.tinted(LocalAppColors.current.onBackground),
            onClick = viewModel::onBackPressed,
            modifier = Modifier.align(Alignment.TopEnd),
        )
        // Drawn after the close button, so it overlaps that button wherever they share space; the
        // top padding moves its content down from the Box's top edge.
        Column(
            modifier = Modifier.padding(top = Dp(LayoutConstants.paddingLarge)),
            verticalArrangement = Arrangement.spacedBy(Dp(LayoutConstants.paddingLarge)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            XBTitleText(viewModel.title)
            XBText(viewModel.description)
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(Dp(LayoutConstants.paddingMedium)),
            ) {
                // Both buttons use weight 1f, so after the paddingMedium gap they split the row's
                // width equally, whatever their labels' lengths.
                XBIconTextButton(
                    icon = Images.wrench,
                    text = viewModel.positiveButton,
                    onClick = viewModel::onNextPressed,
                    modifier = Modifier.weight(1f),
                    iconColor = LocalAppColors.current.error,
                )
                // This button ends the journey directly with false instead of moving to the next
                // step.
                XBIconTextButton(
                    icon = Images.check,
                    text = viewModel.negativeButton,
                    onClick = { viewModel.finishJourney(false) },
                    modifier = Modifier.weight(1f),
                    iconColor = LocalAppColors.current.unlock,
                )
            }
        }
    }
}
