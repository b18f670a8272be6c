/*
 * Shows the email verification step: a non-scrolling column with the top bar, a card holding an
 * image, title, text and a next button, then a resend prompt and a centred resend link. Every
 * action goes to the EmailVerificationViewModel as a callback. No flow is collected here, so all
 * texts come directly from the view model's properties. Two spacers of equal weight place the
 * resend link in the middle of whatever height is left.
 */
package bike.x.ui.layout.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants.cornerRadiusLarge
import bike.x.shared.resources.LayoutConstants.paddingHuge
import bike.x.shared.resources.LayoutConstants.paddingLarge
import bike.x.shared.resources.LayoutConstants.paddingMedium
import bike.x.shared.viewModels.authentication.EmailVerificationViewModel
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.OnboardingImage
import bike.x.ui.common.view.XBLinkButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTitleText

internal object EmailVerificationLayoutContent {

    @Composable
    operator fun invoke(viewModel: EmailVerificationViewModel) {
        // The column fills the screen without scrolling, which lets the weighted spacers below
        // share the leftover height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // True marks the system back press and false marks the top bar's back button, the same
            // split the create-account screen uses.
            BackHandler(onBackPressed = { viewModel.onBackPressed(true) })
            BaseAuthenticationTopBar(
                modifier = Modifier.padding(vertical = paddingLarge.dp),
                onBackPressed = { viewModel.onBackPressed(false) },
                onClosePressed = { viewModel.onClosePress() },
                isChatButtonVisible = viewModel.isChatButtonVisible,
                navigationType = AuthNavigationType.Back,
            )
            NonElevatedRoundedCard(
                modifier = Modifier
                    .padding(horizontal = paddingMedium.dp)
                    .padding(bottom = paddingLarge.dp),
                shape = RoundedCornerShape(cornerRadiusLarge.dp)
            ) {
                // Inner padding keeps the image, texts and button away from the card's edges.
                // Items stack from the top with no set gap, so spacing comes from each item's own
                // padding.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = paddingMedium.dp)
                        .padding(horizontal = paddingMedium.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    OnboardingImage(
                        imageLayers = viewModel.imageLayers,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    )
                    XBTitleText(
                        text = viewModel.title,
                        modifier = Modifier
                            .padding(horizontal = paddingMedium.dp)
                            .padding(bottom = paddingMedium.dp),
                    )
                    XBText(
                        text = viewModel.text,
                        modifier = Modifier
                            .padding(horizontal = paddingMedium.dp)
                            .padding(bottom = paddingLarge.dp)
                    )
                    // The button is always enabled, because this step has no input to check before
                    // onNextPressed.
                    XBTextButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = viewModel.nextButtonTitle,
                        enabled = true,
                        onClick = viewModel::onNextPressed,
                    )
                }
            }
            // The resend prompt sits outside the card, with wider side padding than the card
            // content.
            XBText(
                text = viewModel.resendEmailTitle,
                modifier = Modifier
                    .padding(horizontal = paddingHuge.dp),
            )
            // Both spacers have weight 1, so leftover height is split evenly: with 200dp left,
            // 100dp goes above the link and 100dp below it.
            Spacer(modifier = Modifier.weight(1f))
            XBLinkButton(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                onClick = viewModel::onResendEmailPressed,
                text = viewModel.resendEmailButtonTitle,
            )

            // This spacer matches the weight of the first one, which keeps the link vertically
            // centred in the free space.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
