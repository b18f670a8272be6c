/*
 * Backs the payment setup screen with display text, tinted illustration layers and button actions.
 * Koin supplies the services, and several fields read them while the view model is constructed, so
 * those definitions must already be registered. The setup action runs in the view model's
 * coroutine scope, takes one URL from the payment service and opens it in the browser. The later
 * and close actions both route back to the root state.
 */
package bike.x.shared.viewModels.payment

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.PaymentService
import bike.x.shared.util.TargetStrings
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SetupPaymentViewModel(
    val alertBuilder: BaseAlertPresenter.Builder,
    val hudBuilder: BaseHUD.Builder,
    private val navigator: ParkingSpotRoutingNavigator): BaseViewModel(), KoinComponent {

    private val paymentService: PaymentService by inject()
    private val targetStrings: TargetStrings by inject()
    private val appVariant: AppVariant by inject()
    private val colors: Colors by inject()
    private val externalAppService: ExternalAppHandler by inject()

    /**
     * Read once at construction, so a later change to the app variant is not reflected.
     */
    val isChatButtonVisible = appVariant.isChatEnabled

    /**
     * Six layers take the primary color and the last three take black; each tinted result is
     * forced non-null, so a null throws during construction.
     */
    val imageLayers = listOf(
        Images.bikeBlob1.tinted(color = colors.primary)!!,
        Images.bikeBlob2.tinted(color = colors.primary)!!,
        Images.bikeBlob3.tinted(color = colors.primary)!!,
        Images.bikeBlob4.tinted(color = colors.primary)!!,
        Images.bikeParts1.tinted(color = colors.primary)!!,
        Images.bikeParts2a.tinted(color = colors.primary)!!,
        Images.bikeParts2b.tinted(color = colors.black)!!,
        Images.bikeParts3.tinted(color = colors.black)!!,
        Images.bikeParts4.tinted(color = colors.black)!!
    )

    val title = Strings.paymentSetupTitle
    val text = targetStrings.targetString("payment_setup_pay_as_you_go_text")
    val buttonTitle = Strings.paymentSetupButton
    /**
     * Fills the footnote's placeholder with the configured payment provider's value.
     */
    val footnoteText = Strings.paymentSetupFootnoteText.format(
        appVariant.paymentProvider.providerValue)
    val laterButtonTitle = Strings.paymentSetupLaterButton

    fun onSetupPressed() {
        // Runs in the view model's own scope, so pending work ends with the view model.
        coroutineScope.launch {
            setupPayment()
        }
    }

    fun onLaterPressed() {
        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
    }

    /**
     * Same destination as the later button.
     */
    fun onClosePressed() {
        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    // Opens the first setup URL from the payment service, if any, in the browser.
    private suspend fun setupPayment() {
        // Collection stops after the first value; a flow that completes empty returns without
        // opening anything.
        val url = paymentService.setupURL.firstOrNull() ?: return
        externalAppService.openBrowser(url)
    }
}
