/*
 * Drives the screen where a user enters an email to choose an account, and decides which route
 * comes next. The visibility flags for the log-in, create-account and email-verification panes
 * each follow the navigator's routing state and read false until that state emits. When the view
 * model is created, the email field is filled from the first logged-in user if the app variant
 * allows it. Pressing next first validates the email, then checks while a HUD is shown whether the
 * account exists and whether it is logged in but unverified, and navigates to match. A Firebase
 * failure becomes a message that is shown once the HUD block returns.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.AppVariantType
import bike.x.shared.models.Strings
import bike.x.shared.models.data.UserType
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.ParkingSpotsService
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.ObservableOptional
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring
import com.splendo.kaluga.keyboard.BaseKeyboardManager
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.resources.Image
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class SelectAccountViewModel(
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
    keyboardManagerBuilder: BaseKeyboardManager.Builder,
    emailFocusHandler: FocusHandler,
    navigator: SelectAccountRoutingNavigator
) :
    AbstractAccountViewModel(
        alertBuilder,
        hudBuilder,
        keyboardManagerBuilder,
        emailFocusHandler,
        navigator
    ) {

    companion object {
        /**
         * Passed to validateFieldFilled as the minimum length when the email is checked in
         * validateLoginFields.
         */
        private const val EMAIL_MIN_LENGTH = 1
    }

    /**
     * Injected lazily through Koin; its hasPublicParkingSpots flow controls the close button.
     */
    private val parkingSpotsService: ParkingSpotsService by inject()

    /**
     * mapLatest cancels a transform still in progress when a newer auth state arrives; readers in
     * this class take only the first value.
     */
    private val loggedInUser = userAuthService.authUserState.mapLatest(loggedInUserTransform())

    /**
     * Starts empty; the init block may overwrite it, and onNextPressed reads it.
     */
    val email: SimpleInitializedSubject<String> = subjectOf("")

    override val imageLayers: List<Image> = listOf(Images.logo)

    val title = targetStrings.targetString("login_title")
    val text = Strings.selectAccountSubtitle
    val emailPlaceholder = Strings.selectAccountEmailAddressPlaceholder

    val nextButtonTitle = Strings.selectAccountNextButtonTitle
    val moreLoginOptionsTitle = Strings.selectAccountOtherAccountTitle

    /**
     * Collected in the view model's scope and shows false until the first routing state is mapped.
     */
    val isLogInVisible: FlowInitializedObservable<Boolean> =
        navigator.routingState.mapLatest(isLogInVisibleTransform()).toInitializedObservable(false, coroutineScope)

    val isCreateAccountVisible: FlowInitializedObservable<Boolean> =
        navigator.routingState.mapLatest(isCreateAccountVisibleTransform())
            .toInitializedObservable(false, coroutineScope)

    /**
     * True only in VerifyEmail, which onNextPressed picks for a logged-in user whose address is
     * unverified.
     */
    val isEmailVerificationVisible: FlowInitializedObservable<Boolean> =
        navigator.routingState.mapLatest { it is SelectAccountRoutingNavigator.RoutingState.VerifyEmail }
            .toInitializedObservable(false, coroutineScope)

    /**
     * When this is shown, onClosePressed sends the parent navigator back to its root.
     */
    val isCloseButtonVisible =  parkingSpotsService.hasPublicParkingSpots.toInitializedObservable(false, coroutineScope)

    /**
     * Evaluated once at construction, so only the hybrid variant gets the redirect button.
     */
    val isRedirectBtnVisible = appVariant.type == AppVariantType.HYBRID
    val redirectBtnTxt = Strings.hybridLoginWithExternalApp

    init {
        // Prefill the email field with the address of an already logged-in regular user
        coroutineScope.launch {
            // Only the first emission is used, so later logins do not refill the field. A null
            // first value or an empty flow leaves the field as it is.
            loggedInUser.firstOrNull()?.let {
                when (appVariant.type) {
                    AppVariantType.REGULAR, AppVariantType.HYBRID, AppVariantType.SUBSCRIPTION -> {
                        if (it.userType == UserType.REGULAR) {
                            // A null address is posted as an empty string.
                            email.post(it.email.orEmpty())
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Exact string comparison: a typed "A@x" does not match a stored "a@x", so this returns false
     * and the caller goes on to log in.
     */
    suspend fun isLoggedInWithUnverifiedEmail(email: String): Boolean {
        val userEmail = loggedInUser.firstOrNull()?.email

        return email == userEmail && !userAuthService.isEmailVerified
    }

    fun onGooglePressed() {
        debug { onGooglePressedLog }
    }

    fun onApplePressed() {
        debug { onApplePressedLog }
    }

    fun onNextPressed() {
        coroutineScope.launch {
            // Delegating to the subject reads its current value. The wrapper goes to validation
            // and is unwrapped with value afterwards.
            val emailValue by email
            // validateLoginFields has already shown the error dialog, so the coroutine just stops
            // here.
            if (!validateLoginFields(emailValue)) {
                return@launch
            }
            val input = emailValue.value

            // The block's result becomes error: null after a successful navigation, or a message
            // string after a Firebase failure.
            val error = hudBuilder.build(coroutineScope).presentDuring {
                try {
                    when {
                        // Order matters. An unknown account is routed away first, and only an
                        // existing account is tested for an unverified email before falling back
                        // to log-in.
                        !userAuthService.checkAccountExists(input) -> {
                            when(appVariant.type) {
                                AppVariantType.REGULAR,
                                AppVariantType.HYBRID,
                                AppVariantType.SUBSCRIPTION -> {
                                    navigator.navigate(SelectAccountRoutingNavigator.RoutingState.CreateAccount)
                                }
                                // These variants redirect through the parent navigator instead of
                                // creating an account. Nothing happens if there is no parent.
                                AppVariantType.TOMP,
                                AppVariantType.BOOKING ->
                                    navigator.parent?.navigate(
                                        HomeRoutingNavigator.RoutingState.Redirect(
                                            HomeRoutingNavigator.RoutingState.Redirect.RedirectState.AppStoreReviewerSignUpAttempt
                                        )
                                    )
                                else -> Unit

                            }
                        }
                        isLoggedInWithUnverifiedEmail(input) -> {
                            navigator.navigate(SelectAccountRoutingNavigator.RoutingState.VerifyEmail)
                        }
                        else -> {
                            navigator.navigate(SelectAccountRoutingNavigator.RoutingState.LogIn)
                        }
                    }

                    null
                } catch (e: FirebaseException) {
                    when (e) {
                        is FirebaseAuthInvalidCredentialsException -> Strings.loginValidationInvalidEmail
                        else -> Strings.dialogMessageNoInternet
                    }
                }
            }

            error?.let { showErrorMessage(Strings.loginValidationDialogTitle, it) }
        }
    }

    fun onRedirectPressed() {
        // Does nothing when submerchant is null.
        submerchant?.let { submerchant -> externalAppService.openSubmerchantApp(submerchant) }
    }

    fun onClosePressed() {
        navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
    }

    /**
     * Returns the fill check's result unchanged and shows the invalid-email dialog only when it is
     * false.
     */
    private suspend fun validateLoginFields(email: ObservableOptional<String>): Boolean {
        val result = validateFieldFilled(email, EMAIL_MIN_LENGTH)
        if (!result) {
            val title = Strings.loginValidationDialogTitle
            val message = Strings.loginValidationInvalidEmail
            showErrorMessage(title, message)
        }
        return result
    }
}
