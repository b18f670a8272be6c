/*
 * Backs the screen that asks the user to verify the email address they gave, substituting that
 * address into the subtitle and exposing the other screen texts and a tinted image stack. Pressing
 * next runs the verification check in the view model's coroutine scope while a HUD is shown, and
 * shows an error alert if the check reports a result. Pressing resend asks the auth service to
 * send another verification email.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.Strings
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.safeInject
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class EmailVerificationViewModel(
    email: String,
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
    navigator: SelectAccountRoutingNavigator
) : AbstractAccountViewModel(alertBuilder, hudBuilder, navigator = navigator), KoinComponent {

    /**
     * Resolved through Koin via safeInject, which is why the class also implements KoinComponent.
     */
    private val authService: UserAuthService by safeInject()

    /**
     * The first six layers use the primary colour and the last three black; the !! makes a null
     * from tinted throw during construction.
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
        Images.bikeParts4.tinted(colors.black)!!
    )
    val title: String = Strings.verifyEmailTitle
    /**
     * The email passed to the constructor is substituted into the subtitle format string.
     */
    val text: String = Strings.verifyEmailSubtitleFormat.format(email)
    val nextButtonTitle: String = Strings.verifyEmailButtonTitle
    val resendEmailTitle: String = Strings.verifyEmailResendEmailTitle
    val resendEmailButtonTitle: String = Strings.verifyEmailResendEmailButtonTitle

    fun onNextPressed() {
        // The HUD stays up until the check passed to presentDuring completes, and its result
        // decides whether the alert appears.
        coroutineScope.launch {
            // A non-null result means the email has not been verified yet
            hudBuilder.build(coroutineScope).presentDuring { onNextPressedError(this@EmailVerificationViewModel) }?.let {
                showErrorMessage(title = Strings.verifyEmailTitle, message = Strings.verifyEmailNotVerified)
            }
        }
    }

    fun onResendEmailPressed() {
        coroutineScope.launch {
            // The send result is not inspected here, so the screen shows no confirmation or error.
            authService.sendEmailVerification()
        }
    }
}
