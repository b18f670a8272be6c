/*
 * Shows the full-screen payment set-up prompt for a SetupPaymentViewModel built from the
 * composition's alert and HUD builders and the navigator. Close, system back, chat, set-up and
 * later presses all go straight to the view model. The layout only arranges its texts and image in
 * a scrolling column with a top bar, a card, a footnote and a link.
 */
package bike.x.ui.layout.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.payment.SetupPaymentViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAlertBuilder
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.util.localHudBuilder
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.OnboardingImage
import bike.x.ui.common.view.XBLinkButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTitleText

/**
 * Asks to set up payment before a bike can be taken or reserved; covers the screen.
 */
@Composable
fun SetupPaymentLayout(navigator: ParkingSpotRoutingNavigator) {
    // The !! makes this throw when no alert or HUD builder is provided higher up, so the screen
    // must be composed under providers for both.
    val alertBuilder = localAlertBuilder.current!!
    val hudBuilder = localHudBuilder.current!!
    // Keyed on navigator only, so the builders are captured when the view model is first made, and
    // a new navigator builds a new view model.
    val viewModel = remember(navigator) { SetupPaymentViewModel(alertBuilder, hudBuilder, navigator) }
    ViewModelComposable(viewModel, isLeaf = true) {
        // System back calls the same onClosePressed as the top bar's close button.
        BackHandler { it.onClosePressed() }
        // verticalScroll lets the content scroll when it is taller than the screen.
        Column(
            Modifier.fillMaxSize().background(composeThemedColor(localAppColors.current.backgroundColor)).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // isChatButtonVisible is read as a plain property when this body composes, so changes
            // to it are not observed.
            BaseAuthenticationTopBar(
                modifier = Modifier.padding(vertical = LayoutConstants.paddingLarge.dp),
                onBackPressed = it::onClosePressed,
                onChatPressed = it::onChatPressed,
                navigationType = AuthNavigationType.Close,
                isChatButtonVisible = it.isChatButtonVisible,
            )
            NonElevatedRoundedCard(
                modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp),
                shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
            ) {
                Column(
                    Modifier.fillMaxWidth().padding(LayoutConstants.paddingMedium.dp),
                    Arrangement.spacedBy(LayoutConstants.paddingLarge.dp),
                ) {
                    // Only the image is centred; the title, the text and the button keep the
                    // column's start alignment.
                    OnboardingImage(it.imageLayers, Modifier.align(Alignment.CenterHorizontally))
                    XBTitleText(it.title)
                    XBText(it.text)
                    XBTextButton(it.buttonTitle, it::onSetupPressed, Modifier.fillMaxWidth())
                }
            }
            XBText(it.footnoteText, Modifier.padding(LayoutConstants.paddingMedium.dp), TextStyles.footerText)
            XBLinkButton(it.laterButtonTitle, it::onLaterPressed)
        }
    }
}
