/*
 * Shows a vertically centred card with a title, a description and a full-width button, with a link
 * button for the companion login below it. The RedirectViewModel is built once per navigator.
 * Title and description come from its state flows and redraw when they change, while the two
 * button texts are read directly. Both buttons hand their taps to the view model, and no
 * BackHandler is registered on this screen.
 */
package bike.x.ui.layout.redirect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.redirect.RedirectViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.common.view.XBLinkButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTitleText

/**
 * A notice why the app cannot go on here, with the way to the partner app and to the sign-in.
 */
@Composable
fun RedirectLayout(navigator: HomeRoutingNavigator) {
    // Keyed on navigator, so recompositions keep the same view model.
    val viewModel = remember(navigator) { RedirectViewModel(navigator) }
    ViewModelComposable(viewModel, isLeaf = true) {
        val title by it.titleText.stateFlow.collectAsState()
        val description by it.descriptionText.stateFlow.collectAsState()
        // Arrangement.Center puts the card and the link together in the vertical middle. The outer
        // paddingMedium keeps them off the screen edges.
        Column(
            Modifier.fillMaxSize().background(LocalAppColors.current.backgroundColor.composeThemedColor()).padding(LayoutConstants.paddingMedium.dp),
            Arrangement.Center,
        ) {
            RoundedCard(Modifier.fillMaxWidth()) {
                // spacedBy puts a paddingMedium gap between title, description and button, but not
                // before the first or after the last.
                Column(Modifier.padding(LayoutConstants.paddingLarge.dp), Arrangement.spacedBy(LayoutConstants.paddingMedium.dp)) {
                    XBTitleText(title)
                    XBText(description)
                    XBTextButton(it.buttonText, it::onRedirectPressed, Modifier.fillMaxWidth())
                }
            }
            // align works only inside this Column: it centres the link, while the card above fills
            // the width.
            XBLinkButton(it.companionLoginButtonText, it::onCompanionLoginButtonPressed, Modifier.align(Alignment.CenterHorizontally))
        }
    }
}
