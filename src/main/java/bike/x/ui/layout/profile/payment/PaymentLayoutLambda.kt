/*
 * Draws the profile section's payment screen from a PaymentViewModel, which supplies every label
 * and receives every user action. System back and the top bar's back button both call
 * onBackPressed. Inside a rounded card, the header text and the button's title and icon are
 * collected from state flows, so they redraw whenever the view model emits. Pressing the button
 * calls onResetPaymentPressed, and a footer text sits under the card.
 */
package bike.x.ui.layout.profile.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.payment.PaymentViewModel
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.XBIconTextButton
import bike.x.ui.common.view.XBText
import bike.x.ui.layout.profile.ProfileHeader

/**
 * Stored as a property of function type rather than a named function, so callers invoke it with
 * the view model from inside a composition.
 */
internal val paymentLayoutLambda: @Composable (PaymentViewModel) -> Unit = { viewModel: PaymentViewModel ->
    BackHandler { viewModel.onBackPressed() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(composeThemedColor(localAppColors.current.backgroundColor)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Large padding above and below keeps the bar apart from the card, and chat taps go to
        // onChatPressed.
        BaseAuthenticationTopBar(
            modifier = Modifier.padding(
                top = LayoutConstants.paddingLarge.dp,
                bottom = LayoutConstants.paddingLarge.dp
            ),
            onBackPressed = viewModel::onBackPressed,
            onChatPressed = viewModel::onChatPressed,
            navigationType = AuthNavigationType.Back,
            isChatButtonVisible = viewModel.isChatButtonVisible
        )

        // The card takes the full width less a medium inset on each side.
        NonElevatedRoundedCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = LayoutConstants.paddingMedium.dp),
            shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp)
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each subscription lasts while this Column stays composed, and any new emission
                // recomposes the card content with the latest value.
                val text by viewModel.text.stateFlow.collectAsState()
                val buttonTitle by viewModel.buttonTitle.stateFlow.collectAsState()
                val buttonIcon by viewModel.buttonIcon.stateFlow.collectAsState()

                // The title is read once per composition, while the body text follows its
                // collected flow.
                ProfileHeader(viewModel.title, text)

                // The label and icon both come from flows, so the view model can change how the
                // button looks without this layout changing.
                XBIconTextButton(
                    modifier = Modifier
                        .padding(LayoutConstants.paddingMedium.dp)
                        .fillMaxWidth(),
                    onClick = viewModel::onResetPaymentPressed,
                    text = buttonTitle,
                    icon = buttonIcon,
                    iconSize = LayoutConstants.iconSizeMedium
                )
            }
        }

        // The two paddings add up. The footer gets a medium gap above it and paddingHuge * 2 on
        // each side, so it sits narrower than the card. For example, a paddingHuge of 32 gives
        // 64dp per side.
        XBText(
            text = viewModel.footerText,
            style = TextStyles.footerText,
            modifier = Modifier
                .padding(top = LayoutConstants.paddingMedium.dp)
                .padding(horizontal = (LayoutConstants.paddingHuge * 2).dp)
        )
    }
}
