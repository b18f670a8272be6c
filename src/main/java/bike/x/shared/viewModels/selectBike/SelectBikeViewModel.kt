/*
 * Builds the state of a bike-selection screen for one parking spot by checking a typed bike number
 * against the bike found for it. Each available selection looks up the subscription's payment
 * configuration for that bike type and wraps it in a price calculator. The calculator is combined
 * with whether the logged-in user must give payment info, to produce the billing rows shown on
 * screen.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.view.InfoItem
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.payment.ReservationPaymentCalculator

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

import org.koin.core.component.KoinComponent

class SelectBikeViewModel(parkingSpotId: String, editTextFocusHandler: FocusHandler? = null, navigator: ParkingSpotRoutingNavigator, keyboardManagerBuilder: KeyboardManager.Builder) : BaseSelectBikeViewModel(parkingSpotId, editTextFocusHandler, navigator, keyboardManagerBuilder), KoinComponent {

    /**
     * stateIn with SharingStarted.Eagerly starts collecting in coroutineScope right away and holds
     * Empty until the first combination arrives.
     */
    override val selectionState: Flow<SelectionState> =
        combine(bikeNumberStateFlow, bike) { enteredNumber, selectedBike ->
            when {
                // The length check runs first, so NotAvailable appears only once a full-length
                // number is entered; with a count of 4, typing 123 gives Empty whatever the bike
                // is.
                enteredNumber.length != bikeIdDigitCount -> SelectionState.Empty
                selectedBike == null -> SelectionState.NotAvailable
                // A bike whose uid differs from the typed number is treated as no selection rather
                // than offered.
                enteredNumber != selectedBike.uid -> SelectionState.Empty
                else -> SelectionState.Available(selectedBike)
            }
        }.stateIn(coroutineScope, SharingStarted.Eagerly, SelectionState.Empty)

    /**
     * Only Available selections pass, and transformLatest cancels the lookup for an earlier bike
     * when a new one arrives. The result is null when there is no configuration or no entry for
     * the bike's type.
     */
    private val paymentCalculator = selectionState
        .filterIsInstance<SelectionState.Available>()
        .transformLatest { selection ->
            emitAll(
                subscriptionsService.subscriptionForParkingSpot(parkingSpotId, selection.bike.type)
                    .transformLatest(subscriptionTransform())
                    .mapLatest { it?.get(selection.bike.type)?.let { data -> ReservationPaymentCalculator(data, it.currency) } },
            )
        }

    /**
     * When no user is logged in this is false; otherwise it follows that user's flow, switching
     * when the user changes.
     */
    private val requiresPayment = authService.loggedInUser.transformLatest { user ->
        emitAll(user?.requiresPaymentInfo ?: flowOf(false))
    }

    /**
     * combine emits nothing until both flows have, so the list stays at its empty initial value
     * until a bike has been available at least once.
     */
    override val billingInfoItems: FlowInitializedObservable<List<InfoItem>> = combine(requiresPayment, paymentCalculator) { requiresPayment, calculator ->
        if (requiresPayment && calculator != null) {
            // Each row pairs a right-aligned label with a left-aligned price.
            listOf(
                InfoItem(
                    primaryText = calculator.startText,
                    primaryTextStyle = TextStyles.textOnBackground2Medium.copy(textAlign = TextAlign.END),
                    secondaryText = calculator.startPriceText,
                    secondaryTextStyle = TextStyles.textOnBackground2Medium.copy(textAlign = TextAlign.START),
                ),
                InfoItem(
                    primaryText = calculator.intervalText,
                    primaryTextStyle = TextStyles.textOnBackground2Medium.copy(textAlign = TextAlign.END),
                    secondaryText = calculator.intervalPriceText,
                    secondaryTextStyle = TextStyles.textOnBackground2Medium.copy(textAlign = TextAlign.START),
                ),
                InfoItem(
                    primaryText = calculator.dayText,
                    primaryTextStyle = TextStyles.textOnBackground2Medium.copy(textAlign = TextAlign.END),
                    secondaryText = calculator.dayPriceText,
                    secondaryTextStyle = TextStyles.textOnBackground2Medium.copy(textAlign = TextAlign.START),
                ),
            )
        } else {
            // Reached when payment info is not required or the bike type has no price data.
            emptyList()
        }
    }.toInitializedObservable(emptyList(), coroutineScope)

    /**
     * The payment configuration of the subscription's plan, null without a subscription.
     */
    private fun subscriptionTransform(): suspend FlowCollector<PaymentConfiguration?>.(Subscription?) -> Unit = { subscription ->
        emitAll(subscription?.paymentConfiguration ?: flowOf(null))
    }
}
