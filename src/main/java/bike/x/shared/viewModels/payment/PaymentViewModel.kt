/*
 * Drives the payment screen: it follows the logged-in user's valid subscriptions and reduces their
 * direct-payment flags to one boolean. From that boolean it derives the button icon, description
 * text and button title as observables that hold placeholder values until the first boolean
 * arrives. The footer and chat visibility are read once from the injected app variant. The main
 * button opens a browser at the payment service's reset URL, while back and chat go through the
 * navigator.
 */
package bike.x.shared.viewModels.payment

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.PaymentService
import bike.x.shared.service.UserAuthService

import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.resources.Image

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PaymentViewModel(
    val alertBuilder: BaseAlertPresenter.Builder,
    val hudBuilder: BaseHUD.Builder,
    private val navigator: ProfileRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    companion object {
        private const val DEFAULT_SETUP_FEE = 1
    }
    private val paymentService: PaymentService by inject()
    private val appVariant: AppVariant by inject()
    private val userAuthService: UserAuthService by inject()
    private val externalAppService: ExternalAppHandler by inject()

    /**
     * The logged-in user is null while nobody is signed in; dropping nulls keeps every derived
     * observable at its initial value until a user exists. The transformLatest chain below
     * switches to the newest user or subscription list.
     */
    private val loggedInUser: Flow<User> = userAuthService.loggedInUser.filterNotNull()
    
    // True as soon as any of the user's valid subscriptions reports a direct payment
    private val isPaymentSetupValid: Flow<Boolean> =
        loggedInUser
            .transformLatest { user ->
                emitAll(
                    user.validSubscriptions.transformLatest { subscriptions ->
                        emitAll(
                            // combine over no flows never emits: no subscriptions gives one empty list
                            if (subscriptions.isEmpty()) flowOf(emptyList<Boolean>()) else combine(*subscriptions.map { it.isPaymentDirect }.toTypedArray()) { it.toList() },
                        )
                    },
                )
            }
            .mapLatest { it.any { it } }

    /**
     * The fee is always DEFAULT_SETUP_FEE, so both descriptions are formatted with 1.
     */
    private val setupFee = DEFAULT_SETUP_FEE
    val title = Strings.paymentScreenTitle
    /**
     * The footer text is formatted once at construction, so a later change to the provider would
     * not update it.
     */
    val footerText = Strings.paymentScreenFootnoteText.format(appVariant.paymentProvider.providerValue)
    val isChatButtonVisible = appVariant.isChatEnabled

    /**
     * The icon is null before the first value. For example, two subscriptions with flags false and
     * true reduce to true, which shows Images.check.
     */
    val buttonIcon: FlowInitializedObservable<Image?> =
        isPaymentSetupValid
            .mapLatest { buttonIconFor(it) }
            .toInitializedObservable(null, coroutineScope)

    /**
     * The text is empty until the subscription state is known. Each branch formats the same fee
     * into its own string.
     */
    val text =
        isPaymentSetupValid
            .mapLatest { isValid ->
                if (isValid) {
                    Strings.paymentScreenValidDescriptionFormat.format(setupFee)
                } else {
                    Strings.paymentScreenNotValidDescription.format(setupFee)
                }
            }
            .toInitializedObservable("", coroutineScope)

    val buttonTitle =
        isPaymentSetupValid
            .mapLatest { buttonTitleFor(it) }
            .toInitializedObservable("", coroutineScope)

    /**
     * The reset runs on the view model's scope, so the URL lookup is cancelled if that scope ends
     * first.
     */
    fun onResetPaymentPressed() {
        coroutineScope.launch {
            resetPayment()
        }
    }

    fun onBackPressed() {
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    private fun buttonIconFor(isPaymentSetupValid: Boolean): Image? = if (isPaymentSetupValid) Images.check else null

    private fun buttonTitleFor(isPaymentSetupValid: Boolean): String =
        if (isPaymentSetupValid) Strings.paymentScreenResetButton else Strings.paymentSetupButton

    private suspend fun resetPayment() {
        // Only the first URL is used. If the flow ends without a value, or yields null, no browser
        // is opened.
        val resetPaymentUrl = paymentService.resetPaymentUrl.firstOrNull() ?: return
        externalAppService.openBrowser(resetPaymentUrl)
    }
}
