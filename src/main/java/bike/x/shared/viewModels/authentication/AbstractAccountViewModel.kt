/*
 * Shared base for the sign-in and account-creation steps. It resolves its services lazily and
 * holds a keyboard manager, present only when a builder is passed, that is built on the view
 * model's scope. It gives subclasses transforms from auth and routing state, field validation, an
 * error alert and the e-mail-verified check. Navigation goes through the account-selection
 * navigator. Closing the flow, or passing the verification check, moves its parent to the home
 * root.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.TargetStrings
import bike.x.shared.util.safeInject
import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.ObservableOptional
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.keyboard.BaseKeyboardManager
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.resources.Image
import org.koin.core.component.KoinComponent

/**
 * Shared base of the account screens: services, alerts, keyboard and navigation between the steps.
 */
abstract class AbstractAccountViewModel(
    private val alertBuilder: BaseAlertPresenter.Builder,
    protected val hudBuilder: BaseHUD.Builder,
    keyboardManagerBuilder: BaseKeyboardManager.Builder? = null,
    private val focusHandler: FocusHandler? = null,
    val navigator: SelectAccountRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    /**
     * Each service is resolved on first read, from the component's own scope when it has one;
     * isChatButtonVisible reads appVariant while the object is being built.
     */
    protected val appVariant: AppVariant by safeInject()
    protected val colors: Colors by safeInject()
    protected val userAuthService: UserAuthService by safeInject()
    protected val targetStrings: TargetStrings by safeInject()
    protected val externalAppService: ExternalAppHandler by safeInject()
    /**
     * A getter, so the submerchant is read from the variant on every access.
     */
    protected val submerchant get() = appVariant.submerchant

    /**
     * Null when no keyboard builder is passed; showing and hiding the keyboard then do nothing.
     */
    private val keyboardManager = keyboardManagerBuilder?.create(coroutineScope)

    abstract val imageLayers: List<Image>

    val isChatButtonVisible: Boolean = appVariant.isChatEnabled

    protected val onGooglePressedLog = "Sign in with Google pressed"
    protected val onApplePressedLog = "Sign in with Apple pressed"

    /**
     * Any state other than LoggedIn maps to null.
     */
    protected fun loggedInUserTransform(): suspend (AuthUserState) -> User? = { (it as? AuthUserState.LoggedIn)?.user }
    protected fun isLogInVisibleTransform(): suspend (SelectAccountRoutingNavigator.RoutingState) -> Boolean =
        { it is SelectAccountRoutingNavigator.RoutingState.LogIn }
    protected fun isCreateAccountVisibleTransform(): suspend (SelectAccountRoutingNavigator.RoutingState) -> Boolean =
        { it is SelectAccountRoutingNavigator.RoutingState.CreateAccount }

    /**
     * True when the field holds a value at least minLength characters long; an absent value counts
     * as length 0, so with minLength 1 an empty or absent field fails.
     */
    protected fun validateFieldFilled(field: ObservableOptional<String>, minLength: Int): Boolean =
        ((field as? ObservableOptional.Value<String>)?.value?.length ?: 0) >= minLength

    /**
     * The alert has a single OK action and is shown without waiting for it to close.
     */
    protected fun showErrorMessage(title: String, message: String) {
        alertBuilder.buildAlert(coroutineScope) {
            setTitle(title)
            setMessage(message)
            addActions(Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE))
        }.showAsync {}
    }

    /**
     * Reloads the user and returns the error text while the e-mail is still unverified; a verified
     * user is sent home and null is returned.
     */
    protected suspend fun onNextPressedError(viewModel: AbstractAccountViewModel): String? {
        // It works on the passed view model's service and navigator, which may differ from this
        // one's; the reload comes first so that the verification flag is current.
        viewModel.userAuthService.refreshUser()
        if (!viewModel.userAuthService.isEmailVerified) return Strings.verifyEmailNotVerified
        // With no parent navigator nothing moves, but null is still returned.
        viewModel.navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
        return null
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    fun onBackgroundPressed() = hideKeyboard()

    /**
     * Back from a step, by the system or the top bar, returns to the e-mail step.
     */
    fun onBackPressed(isSystemBack: Boolean) {
        // A system back leaves the keyboard as it is; only the top-bar back hides it first.
        if (!isSystemBack) hideKeyboard()
        navigator.navigate(SelectAccountRoutingNavigator.RoutingState.Root)
    }

    fun onClosePress() {
        // Leaves the account flow for the home root through the parent navigator; without a parent
        // nothing happens.
        navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
    }

    fun showKeyboard() {
        // Needs both a focus handler and a keyboard manager; if either is missing, nothing is
        // shown.
        focusHandler?.let { keyboardManager?.show(it) }
    }

    fun hideKeyboard() {
        keyboardManager?.hide()
    }

    fun onShowKeyboard() = showKeyboard()

    fun onHideKeyboard() = hideKeyboard()
}
