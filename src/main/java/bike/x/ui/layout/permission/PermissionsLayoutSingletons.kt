/*
 * Draws the permissions screen from a PermissionsViewModel: a full-size overlay box with a rounded
 * card pinned to its bottom edge, holding a header and one row per permission card. The subtitle,
 * the card list and each card's button view model are collected from their state flows as Compose
 * state, so the screen recomposes whenever any of them emits. Cards whose button view model is
 * currently null are left out.
 */
package bike.x.ui.layout.permission

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.permissions.PermissionsViewModel
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.RoundedCard

object PermissionsLayoutSingletons {
    /**
     * Stored as an internal lambda value, so only code in this module can call it, and every call
     * passes the view model in.
     */
    internal val permissionsLayoutLambda: @Composable ((PermissionsViewModel) -> Unit) =
        { viewModel ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        composeThemedColor(
                            LocalAppColors.current.overlayColor
                        )
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Only the subtitle is observed here; the title is passed as a plain value and
                // does not trigger recomposition on its own.
                val subtitle by viewModel.subtitle.stateFlow.collectAsState()
                // The card's BottomCenter alignment overrides the box's TopStart content
                // alignment.
                RoundedCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(LayoutConstants.paddingMedium.dp)
                ) {
                    Spacer(modifier = Modifier.height(LayoutConstants.paddingSmall.dp))
                    Column(
                        verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        PermissionsHeaderLayout(
                            viewModel.title,
                            subtitle,
                            modifier = Modifier
                                .padding(top = LayoutConstants.paddingSmall.dp)
                                .padding(horizontal = LayoutConstants.paddingSmall.dp)
                        )
                        viewModel.permissionCardViewModels.stateFlow.collectAsState().value.forEach {
                            // Cards without a button view model are not shown
                            val buttonViewModel =
                                it.buttonViewModel.stateFlow.collectAsState().value ?: return@forEach
                            // The press handler calls the button view model captured in this
                            // composition, so a later emission takes effect only after
                            // recomposition.
                            PermissionLayout(
                                title = it.title,
                                description = it.description,
                                imagePlaceholder = it.imagePlaceholder,
                                buttonText = buttonViewModel.text,
                                statusIcon = buttonViewModel.icon ?: Images.logo,
                                onPressed = { buttonViewModel.onPressed() },
                                isButtonEnabled = buttonViewModel.isEnabled,
                                modifier = Modifier.padding(horizontal = LayoutConstants.paddingSmall.dp),
                            )
                        }
                        // Though zero-sized, this spacer still gets the column's spacedBy gap
                        // before it, leaving one paddingSmall gap below the last row.
                        Spacer(modifier = Modifier)
                    }
                }
            }
        }
}
