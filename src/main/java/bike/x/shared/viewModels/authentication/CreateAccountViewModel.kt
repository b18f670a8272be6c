/*
 * The account-creation step collects a password, a name, a phone number and two consent switches,
 * and it enables its button only when all are set. It creates the account through the base class's
 * authentication flow. The reveal-password flag lives in a private state flow that is exposed as a
 * read-only observable.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.util.toggle
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.keyboard.BaseKeyboardManager
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class CreateAccountViewModel(
    email: String,
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
    keyboardBuilder: BaseKeyboardManager.Builder,
    focusHandler: FocusHandler,
    navigator: SelectAccountRoutingNavigator,
) : AuthenticateAccountViewModel(email, alertBuilder, hudBuilder, keyboardBuilder, focusHandler, navigator) {

    /**
     * Nine illustration layers: the first six are tinted in the primary colour and the last three
     * in black; a null from tinted throws while the view model is being built.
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

    val title = Strings.createAccountTitle
    val text = Strings.createAccountSubtitle
    val passwordPlaceholder = Strings.signInPasswordPlaceholder
    val namePlaceholder = Strings.createAccountNamePlaceholder
    val phoneNumberPlaceholder = Strings.createAccountPhoneNumberPlaceholder
    val termsAndConditionsMarkDownText = Strings.createAccountTermsAndConditionsText
    val privacyPolicyMarkDownText = Strings.createAccountPrivacyPolicyText
    val createAccountButtonTitle = Strings.signUpButton

    /**
     * Starts hidden; only onRevealPasswordPressed changes it.
     */
    private val showPasswordState = MutableStateFlow(false)
    val showPassword: FlowInitializedObservable<Boolean> = showPasswordState.toInitializedObservable(false, coroutineScope)

    val name: SimpleInitializedSubject<String> = subjectOf("")
    val phoneNumber: SimpleInitializedSubject<String> = subjectOf("")
    val termsAgreed: SimpleInitializedSubject<Boolean> = subjectOf(false)
    val privacyPolicyAgreed: SimpleInitializedSubject<Boolean> = subjectOf(false)

    /**
     * Enabled once every field is filled and both switches are on.
     */
    val isCreateAccountButtonEnabled: FlowInitializedObservable<Boolean> = combine(
        password.stateFlow, name.stateFlow, phoneNumber.stateFlow, termsAgreed.stateFlow, privacyPolicyAgreed.stateFlow,
    ) { password, name, phone, terms, privacy ->
        password.isNotEmpty() && name.isNotEmpty() && phone.isNotEmpty() && terms && privacy
    }.toInitializedObservable(false, coroutineScope)

    /**
     * Each press inverts the flag, e.g. from hidden to shown.
     */
    fun onRevealPasswordPressed() {
        coroutineScope.launch { showPasswordState.toggle() }
    }

    fun onCreateAccountPressed() {
        coroutineScope.launch {
            // The delegated read gives the subject's current value as an ObservableOptional, the
            // type that validation and authentication take.
            val passwordValue by password
            // Only the password is checked here; the name, the phone number and the consents are
            // guarded only by the button's enabled state.
            if (validatePasswordField(passwordValue)) {
                // Name, then phone, so authenticate receives password, name, phone as fields 0, 1
                // and 2.
                handleAuthentication(passwordValue, name.stateFlow.value, phoneNumber.stateFlow.value)
            }
        }
    }

    /**
     * fields are the password, the name and the phone number; the new account is sent its verification e-mail at once.
     */
    override suspend fun authenticate(email: String, vararg fields: String): User? =
        userAuthService.createUser(fields[1], email, fields[0], fields[2]).also {
            // Runs after createUser returns, even when it returned null, and goes to whichever
            // account is current at that moment.
            userAuthService.sendEmailVerification()
        }
}
