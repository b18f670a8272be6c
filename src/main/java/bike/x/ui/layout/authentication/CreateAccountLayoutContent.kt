/*
 * Builds the create-account form: a scrollable card holding an image, title, text, password, name
 * and phone fields, two agreement switches and a create-account button, all bound to a
 * CreateAccountViewModel. Input goes straight into the view model's field and switch objects.
 * Presses, back, close, background taps and keyboard show and hide are reported to the view model
 * as callbacks. The showPassword and isCreateAccountButtonEnabled flows are collected as state, so
 * a change in either recomposes the password masking, the button and the keyboard-submit guard.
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants.cornerRadiusLarge
import bike.x.shared.resources.LayoutConstants.paddingLarge
import bike.x.shared.resources.LayoutConstants.paddingMedium
import bike.x.shared.viewModels.authentication.CreateAccountViewModel
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.EffectShowHideKeyboard
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.clickableNoRipple
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.OnboardingImage
import bike.x.ui.common.view.XBIconButton
import bike.x.ui.common.view.XBSwitchWithText
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTextField
import bike.x.ui.common.view.XBTitleText
import com.splendo.kaluga.resources.tinted

internal object CreateAccountLayoutContent {

    @Composable
    operator fun invoke(viewModel: CreateAccountViewModel) {
        // Vertical scrolling keeps the whole form reachable when it is taller than the screen,
        // such as when the soft keyboard covers part of it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The system back press passes true and the top bar's back button passes false, so
                // the view model can tell the two sources apart.
                BackHandler(onBackPressed = { viewModel.onBackPressed(true) })
                BaseAuthenticationTopBar(
                    modifier = Modifier.padding(vertical = paddingLarge.dp),
                    onBackPressed = { viewModel.onBackPressed(false) },
                    onClosePressed = { viewModel.onClosePress() },
                    isChatButtonVisible = viewModel.isChatButtonVisible,
                    navigationType = AuthNavigationType.Back
                )
                // The card is inset by medium padding at the sides and bottom, and its corners use
                // the large radius.
                NonElevatedRoundedCard(
                    modifier = Modifier
                        .padding(horizontal = paddingMedium.dp)
                        .padding(bottom = paddingMedium.dp),
                    shape = RoundedCornerShape(cornerRadiusLarge.dp)
                ) {
                    // Taps on the card's own background go to onBackgroundPressed with no ripple
                    // effect.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = paddingMedium.dp)
                            .padding(bottom = paddingMedium.dp)
                            .clickableNoRipple { viewModel.onBackgroundPressed() },
                        verticalArrangement = Arrangement.spacedBy(paddingLarge.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        OnboardingImage(
                            imageLayers = viewModel.imageLayers,
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                        )
                        XBTitleText(
                            text = viewModel.title,
                            modifier = Modifier.padding(start = paddingMedium.dp),
                        )
                        XBText(
                            text = viewModel.text,
                            modifier = Modifier.padding(horizontal = paddingMedium.dp),
                        )
                        val showPassword by viewModel.showPassword.stateFlow.collectAsState()
                        // The focus manager is read once and shared by the password and name
                        // fields. Their keyboard action moves focus down, so pressing Next steps
                        // from password to name to phone.
                        val localFocusManager = LocalFocusManager.current
                        // The eye icon only reports the press to onRevealPasswordPressed. The mask
                        // changes only when the view model updates showPassword, which is
                        // collected above.
                        XBTextField(
                            text = viewModel.password,
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(FocusRequester.Default),
                            placeholder = viewModel.passwordPlaceholder,
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Next,
                            keyboardActions = KeyboardActions(onAny = {
                                localFocusManager.moveFocus(FocusDirection.Down)
                            }),
                            visualTransformation = if (showPassword) {
                                // When showPassword is true the text shows plainly; when it is
                                // false, PasswordVisualTransformation draws each character as a
                                // mask symbol.
                                VisualTransformation.None
                            } else PasswordVisualTransformation(),
                            trailingIcon = {
                                XBIconButton(
                                    icon = Images.eye.tinted(LocalAppColors.current.onBackground4),
                                    onClick = viewModel::onRevealPasswordPressed,
                                )
                            },
                        )
                        // The name field uses a plain text keyboard and, like the password field,
                        // passes focus on to the field below it.
                        XBTextField(
                            text = viewModel.name,
                            modifier = Modifier
                                .fillMaxWidth(),
                            placeholder = viewModel.namePlaceholder,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Next,
                            keyboardActions = KeyboardActions(onAny = {
                                localFocusManager.moveFocus(FocusDirection.Down)
                            }),
                        )
                        // This is collected here, before the phone field, because both the phone
                        // field's keyboard action and the create button below read it.
                        val createAccountButtonEnabled by viewModel.isCreateAccountButtonEnabled.stateFlow.collectAsState()
                        // No imeAction is set here. Any keyboard action submits only while the
                        // button is enabled, so the keyboard cannot create an account that the
                        // disabled button would refuse.
                        XBTextField(
                            text = viewModel.phoneNumber,
                            modifier = Modifier
                                .fillMaxWidth(),
                            placeholder = viewModel.phoneNumberPlaceholder,
                            keyboardType = KeyboardType.Phone,
                            keyboardActions = KeyboardActions(onAny = {
                                if (createAccountButtonEnabled) viewModel.onCreateAccountPressed()
                            }),
                        )
                        // Each switch writes to its own view model flow, and its label is the view
                        // model's markdown text.
                        XBSwitchWithText(
                            label = viewModel.termsAndConditionsMarkDownText,
                            switchFlow = viewModel.termsAgreed,
                        )
                        XBSwitchWithText(
                            label = viewModel.privacyPolicyMarkDownText,
                            switchFlow = viewModel.privacyPolicyAgreed,
                        )
                        // The enabled state comes from the collected flow, so the button follows
                        // the view model's rule for when creating an account is allowed.
                        XBTextButton(
                            modifier = Modifier.fillMaxWidth(),
                            text = viewModel.createAccountButtonTitle,
                            enabled = createAccountButtonEnabled,
                            onClick = viewModel::onCreateAccountPressed,
                        )
                    }
                }
            }
        }
        // This sits after the Box, outside the scroll area, and reports each keyboard show and
        // hide to the view model.
        EffectShowHideKeyboard(onShow = viewModel::onShowKeyboard, onHide = viewModel::onHideKeyboard)
    }
}
