/*
 * The password step of sign-in for an email already entered. SignInLayout reads the alert, HUD and
 * keyboard builders from composition locals and builds a SignInViewModel keyed on that email. It
 * then renders the model through ViewModelComposable. SignInCard lays out the form and passes
 * every tap, back press and keyboard action to the view model. The password subject and
 * FocusRequester.Default are shared between the view model and the password field.
 */
package bike.x.ui.layout.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.LayoutConstants.cornerRadiusLarge
import bike.x.shared.resources.LayoutConstants.paddingLarge
import bike.x.shared.resources.LayoutConstants.paddingMedium
import bike.x.shared.viewModels.authentication.SignInViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.LocalAlertBuilder
import bike.x.ui.common.util.LocalHudBuilder
import bike.x.ui.common.util.LocalKeyboardBuilder
import bike.x.ui.common.util.clickableNoRipple
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.OnboardingImage
import bike.x.ui.common.view.XBLinkButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTextField
import bike.x.ui.common.view.XBTitleText
import com.splendo.kaluga.keyboard.ComposeFocusHandler

/**
 * Builds the sign-in view model for the given email, as CreateAccountLayout does for a new account.
 */
@Composable
fun SignInLayout(email: String, navigator: SelectAccountRoutingNavigator) {
    // The handler wraps FocusRequester.Default, the same requester the password field attaches, so
    // both refer to that one field. A new handler is made on each recomposition, but only the
    // first one for an email is captured by remember below.
    val focusHandler = ComposeFocusHandler(FocusRequester.Default)
    // Each !! throws if no provider above this composable supplied the builder, so the screen must
    // be hosted under all three locals.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    val keyboardBuilder = LocalKeyboardBuilder.current!!
    // A new view model is built only when email changes. A changed navigator or builder on its own
    // does not rebuild it.
    val viewModel = remember(email) {
        SignInViewModel(email, alertBuilder, hudBuilder, keyboardBuilder, focusHandler, navigator)
    }
    // The view model is passed with isLeaf = true, and the lambda receives it for the content.
    ViewModelComposable(viewModel, isLeaf = true) {
        SignInLayoutContent(it)
    }
}

@Composable
fun SignInCard(viewModel: SignInViewModel) {
    // fillMaxSize with verticalScroll lets content taller than the screen scroll instead of being
    // clipped.
    Box(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Column {
            // System back passes true while the top-bar arrow passes false, so the view model can
            // tell the two sources apart.
            BackHandler(onBackPressed = { viewModel.onBackPressed(true) })
            // A back-style top bar. Its chat button shows only when the view model's
            // isChatButtonVisible is set.
            BaseAuthenticationTopBar(
                modifier = Modifier.padding(vertical = paddingLarge.dp),
                onBackPressed = { viewModel.onBackPressed(false) },
                onChatPressed = viewModel::onChatPressed,
                navigationType = AuthNavigationType.Back,
                isChatButtonVisible = viewModel.isChatButtonVisible,
                onClosePressed = { viewModel.onClosePress() },
            )
            // The card is inset horizontally and from the bottom by paddingMedium, with large
            // rounded corners.
            NonElevatedRoundedCard(
                modifier = Modifier.padding(horizontal = paddingMedium.dp).padding(bottom = paddingMedium.dp),
                shape = RoundedCornerShape(cornerRadiusLarge.dp),
            ) {
                // Taps on empty parts of the card go to onBackgroundPressed without a ripple. The
                // field and button inside handle their own taps.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = paddingMedium.dp)
                        .padding(bottom = paddingMedium.dp).clickableNoRipple { viewModel.onBackgroundPressed() },
                    verticalArrangement = Arrangement.spacedBy(paddingLarge.dp),
                ) {
                    // The onboarding image layers come from the view model and are centred in the
                    // card.
                    OnboardingImage(imageLayers = viewModel.imageLayers, modifier = Modifier.align(Alignment.CenterHorizontally))
                    XBTitleText(text = viewModel.title, modifier = Modifier.padding(start = paddingMedium.dp))
                    XBText(text = viewModel.text, modifier = Modifier.padding(horizontal = paddingMedium.dp))
                    // The password field masks its input and shows a Done key. onAny runs
                    // onSignInPressed for any keyboard action, so pressing Done submits just like
                    // the button.
                    XBTextField(
                        text = viewModel.password,
                        modifier = Modifier.fillMaxWidth().focusRequester(FocusRequester.Default),
                        placeholder = viewModel.passwordPlaceholder,
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                        keyboardActions = KeyboardActions(onAny = { viewModel.onSignInPressed() }),
                        visualTransformation = PasswordVisualTransformation(),
                    )
                    // A full-width button wired to the same onSignInPressed as the keyboard
                    // action.
                    XBTextButton(
                        text = viewModel.signInButtonTitle,
                        onClick = viewModel::onSignInPressed,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // The forgot-password link sits outside the card, centred beneath it.
            XBLinkButton(
                text = viewModel.forgotPasswordButtonTitle,
                onClick = viewModel::onForgotPasswordPressed,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }
    }
}
