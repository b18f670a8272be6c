/*
 * Base of the password steps. It holds the password subject and checks that the password is
 * filled, with an alert when it is not. It runs the subclass's authenticate call under a HUD and
 * turns Firebase errors into an error alert that is shown once the HUD is gone.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.observable.ObservableOptional
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring
import com.splendo.kaluga.keyboard.BaseKeyboardManager
import com.splendo.kaluga.keyboard.FocusHandler

/**
 * Base of the steps that authenticate the e-mail with a password (sign in, create account).
 */
abstract class AuthenticateAccountViewModel(
    val email: String,
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
    keyboardManagerBuilder: BaseKeyboardManager.Builder,
    passwordFocusHandler: FocusHandler,
    navigator: SelectAccountRoutingNavigator,
) : AbstractAccountViewModel(alertBuilder, hudBuilder, keyboardManagerBuilder, passwordFocusHandler, navigator) {

    companion object {
        /**
         * With a minimum of 1, any non-empty password passes, e.g. "a".
         */
        private const val PASSWORD_MIN_LENGTH = 1
    }

    val password: SimpleInitializedSubject<String> = subjectOf("")

    protected fun validatePasswordField(password: ObservableOptional<String>): Boolean =
        validateFieldFilled(password, PASSWORD_MIN_LENGTH).also {
            if (!it) showErrorMessage(Strings.loginValidationDialogTitle, Strings.loginValidationInvalidPassword)
        }

    /**
     * Authenticates under the HUD; a verified user is left to the home routing, an unverified one
     * goes on to the verify step, and a failure is shown once the HUD is gone.
     */
    protected suspend fun handleAuthentication(password: ObservableOptional<String>, vararg fields: String) {
        // An absent value becomes an empty string.
        val passwordText = (password as? ObservableOptional.Value<String>)?.value.orEmpty()
        val error = hudBuilder.build(coroutineScope).presentDuring {
            try {
                // The password goes first, followed by the subclass's own fields, e.g. password,
                // name, phone number when an account is created.
                authenticate(email, passwordText, *fields)
                // Only Firebase exceptions are caught below; any other exception leaves
                // presentDuring and this method without an alert.
                if (!userAuthService.isEmailVerified) navigator.navigate(SelectAccountRoutingNavigator.RoutingState.VerifyEmail)
                null
            } catch (e: FirebaseException) {
                // Invalid credentials give the invalid-password text; every other Firebase error
                // gives the no-internet text.
                if (e is FirebaseAuthInvalidCredentialsException) Strings.loginValidationInvalidPassword else Strings.dialogMessageNoInternet
            }
        }
        error?.let { showErrorMessage(Strings.errorDialogTitle, it) }
    }

    /**
     * fields holds the password first and then any step-specific values; handleAuthentication does
     * not read the returned user.
     */
    abstract suspend fun authenticate(email: String, vararg fields: String): User?
}
