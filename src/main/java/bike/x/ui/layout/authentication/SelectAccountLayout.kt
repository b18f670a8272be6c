/*
 * Renders the sign-in account selection screen as one scrollable Compose column and sends every
 * user action to SelectAccountViewModel. The screen collects two of the view model's state flows:
 * one sets whether the close button shows, and the other holds the typed email, so the Next button
 * turns on once the email is non-empty. Taps on the background, close, chat, Next, the keyboard
 * action and the optional redirect link all call view model methods. Showing and hiding the
 * keyboard is left to an effect that calls the view model's hooks. A second composable builds a
 * labelled Google sign-in block.
 */
package bike.x.ui.layout.authentication

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import bike.x.R
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.authentication.SelectAccountViewModel
import bike.x.ui.common.util.Dimens
import bike.x.ui.common.util.EffectShowHideKeyboard
import bike.x.ui.common.util.clickableNoRipple
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.OnboardingImage
import bike.x.ui.common.view.PersonalAccountSignInButton
import bike.x.ui.common.view.XBLinkButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTextField
import bike.x.ui.common.view.XBTitleText

@Composable
fun SelectAccountLayout(viewModel: SelectAccountViewModel) {
    // Passes the same view model straight through, so callers and the implementation share one
    // instance.
    SelectAccountLayoutImp(viewModel)
}

@Composable
fun SelectAccountLayoutImp(viewModel: SelectAccountViewModel) {
    // collectAsState turns the flow into Compose state, so the top bar recomposes whenever close
    // visibility changes.
    val isCloseButtonVisible by viewModel.isCloseButtonVisible.stateFlow.collectAsState()
    // The whole column scrolls, so the card stays reachable on short screens. A tap anywhere on it
    // that no child consumes goes to onBackgroundPressed, with no ripple.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(state = rememberScrollState())
            .clickableNoRipple { viewModel.onBackgroundPressed() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Arguments are positional, so their order must match BaseAuthenticationTopBar's
        // parameters. Chat visibility is read as a plain property, while close visibility is the
        // collected state from above.
        BaseAuthenticationTopBar(
            Modifier
                .padding(
                    top = LayoutConstants.paddingLarge.dp,
                    bottom = LayoutConstants.paddingLarge.dp
                ),
            viewModel::onClosePressed,
            viewModel::onChatPressed,
            AuthNavigationType.Close,
            isCloseButtonVisible,
            viewModel.isChatButtonVisible,
        )
        NonElevatedRoundedCard(
            modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp),
            shape = RoundedCornerShape(size = LayoutConstants.cornerRadiusLarge.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = LayoutConstants.paddingMedium.dp)
                    .padding(bottom = LayoutConstants.paddingMedium.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OnboardingImage(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    imageLayers = viewModel.imageLayers
                )
                XBTitleText(
                    text = viewModel.title,
                    modifier = Modifier.padding(
                        start = LayoutConstants.paddingMedium.dp,
                        bottom = LayoutConstants.paddingLarge.dp,
                    )
                )
                XBText(
                    modifier = Modifier.padding(
                        start = LayoutConstants.paddingMedium.dp,
                        bottom = LayoutConstants.paddingMedium.dp,
                    ), text = viewModel.text
                )
                // The lambda given to KeyboardActions handles any IME action by calling
                // onNextPressed. This path is not gated on a non-empty email the way the button
                // is.
                XBTextField(
                    modifier = Modifier.fillMaxWidth()
                        .padding(bottom = LayoutConstants.paddingLarge.dp)
                        .focusRequester(FocusRequester.Default),
                    text = viewModel.email,
                    placeholder = viewModel.emailPlaceholder,
                    keyboardType = KeyboardType.Email,
                    keyboardActions = KeyboardActions { viewModel.onNextPressed() }
                )
                // This collects the same flow the text field edits, so the button's enabled state
                // follows each keystroke: null or "" disables it, and "a" enables it. orEmpty lets
                // a null value count as empty.
                val email by viewModel.email.stateFlow.collectAsState()
                XBTextButton(
                    text = viewModel.nextButtonTitle,
                    enabled = !email.orEmpty().isEmpty(),
                    onClick = viewModel::onNextPressed,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
        // The flag is read during composition, so the link appears only when it is true at that
        // time.
        if (viewModel.isRedirectBtnVisible)
            XBLinkButton(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(
                        top = LayoutConstants.paddingMedium.dp
                    ),
                text = viewModel.redirectBtnTxt,
                onClick = viewModel::onRedirectPressed
            )
    }
    // This is called after the Column, inside the same composable, so the keyboard effect shares
    // the screen's lifetime.
    EffectShowHideKeyboard(viewModel::showKeyboard, viewModel::hideKeyboard)
}

/**
 * The caller's modifier is applied first, then full width and side padding. The label sits centred
 * above a full-width button that always shows the Google drawable and has onGooglePressed as its
 * only callback.
 */
@Composable
fun MoreSignInOptionLayout(modifier: Modifier, labelText: String, onGooglePressed: () -> Unit) {
    Column(
        modifier = modifier.fillMaxWidth()
            .padding(horizontal = Dimens.extraMedium()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        XBText(text = labelText)
        // The transparent background is set after the top padding, so it covers only the button's
        // own area.
        PersonalAccountSignInButton(
            icon = R.drawable.google_sign_in,
            onClick = onGooglePressed,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.extraMedium())
                .background(color = Color.Transparent),
        )
    }
}
