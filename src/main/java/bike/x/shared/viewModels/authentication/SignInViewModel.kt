/*
 * A sign-in screen's view model that adds password entry and a reset-password option on top of the
 * shared account-authentication view model. onSignInPressed reads the current password, validates
 * it and passes it to the inherited handleAuthentication. authenticate overrides the base hook and
 * signs in with the email and the first field. onForgotPasswordPressed shows a confirm alert whose
 * default action launches resetPassword in the view model's coroutine scope.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Images
import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted
import kotlinx.coroutines.launch

class SignInViewModel(
    email: String,
    private val alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
    keyboardManagerBuilder: KeyboardManager.Builder,
    passwordFocusHandler: FocusHandler,
    navigator: SelectAccountRoutingNavigator
) : AuthenticateAccountViewModel(
    email = email,
    alertBuilder = alertBuilder,
    hudBuilder = hudBuilder,
    keyboardManagerBuilder = keyboardManagerBuilder,
    passwordFocusHandler = passwordFocusHandler,
    navigator = navigator,
) {

    /**
     * The blobs and the first two part images are tinted with the primary colour, and the
     * remaining parts with black; each `!!` throws at construction if tinting returns null.
     */
    override val imageLayers: List<Image> = listOf(
        Images.bikeBlob1.tinted(colors.primary)!!,
        Images.bikeBlob2.tinted(colors.primary)!!,
        Images.bikeBlob3.tinted(colors.primary)!!,
        Images.bikeBlob4.tinted(colors.primary)!!,
        Images.bikeParts1.tinted(colors.primary)!!,
        Images.bikeParts2a.tinted(colors.primary)!!,
        Images.bikeParts2b.tinted(colors.black)!!,
        Images.bikeParts3.tinted(colors.black)!!,
        Images.bikeParts4.tinted(colors.black)!!,
    )

    val title = Strings.signInTitle
    /**
     * The subtitle is fixed once, at construction, from the email the model was created with.
     */
    val text = Strings.signInSubtitleFormat.format(email)
    val passwordPlaceholder = Strings.signInPasswordPlaceholder
    val signInButtonTitle = Strings.signInButtonTitle

    val forgotPasswordButtonTitle = Strings.resetPasswordLink

    fun onForgotPasswordPressed() {
        // The cancel action and the showAsync callback are both empty, so only the reset action's
        // handler leads to anything further.
        alertBuilder.buildAlert(coroutineScope) {
            setTitle(Strings.resetPasswordTitle)
            addActions(
                Alert.Action(
                    title = Strings.resetPasswordButton,
                    style = Alert.Action.Style.DEFAULT,
                    handler = { coroutineScope.launch { resetPassword() } }
                ),
                Alert.Action(
                    title = Strings.dialogButtonCancel,
                    style = Alert.Action.Style.CANCEL,
                    handler = {}
                )
            )
        }.showAsync {}
    }

    fun onSignInPressed() {
        coroutineScope.launch {
            // Each read goes through the password subject's current value
            val passwordValue by password
            // A password that fails validation stops here and never reaches authentication.
            if (validatePasswordField(passwordValue)) {
                handleAuthentication(passwordValue)
            }
        }
    }

    /**
     * fields[0] is taken as the password, so calling this with no fields throws.
     */
    override suspend fun authenticate(email: String, vararg fields: String): User? = userAuthService.signIn(email, fields[0])

    private suspend fun resetPassword() {
        // The HUD is shown only while the reset request runs and is dismissed when it returns.
        hudBuilder.build(coroutineScope).presentDuring {
            userAuthService.resetPassword(email)
        }
    }
}
