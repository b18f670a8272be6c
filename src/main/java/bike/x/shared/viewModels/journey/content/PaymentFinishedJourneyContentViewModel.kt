/*
 * Builds the display state for a ride that has ended, as shown by its fixed ended status and
 * close-receipt button. Journey data from the base view model feeds the fee and duration texts,
 * which are then merged with the label flows into four info items. Each button property wraps a
 * one-value flow with an initial value in the shared coroutine scope. Kotlin runs property
 * initializers in order, so infoItems must stay below durationText and _feeText.
 */
package bike.x.shared.viewModels.journey.content

import bike.x.shared.models.RectCorner
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey
import bike.x.shared.util.asDuration
import com.splendo.kaluga.base.utils.DefaultKalugaDate
import bike.x.shared.models.journey.FinishedJourneysActions
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.models.view.InfoItem
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.resources.Images
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.InitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.resources.Image
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

class PaymentFinishedJourneyContentViewModel(
    journeyInfo: JourneyInfo,
    roundedCorners: List<RectCorner>,
    journeyRemover: FinishedJourneysActions,
    navigator: JourneyRoutingNavigator,
) :
    BasePaymentJourneyContentViewModel(journeyInfo, roundedCorners, journeyRemover, navigator) {

    /**
     * A getter rather than an initializer, so it returns _feeText at read time; infoItems reads it
     * only after _feeText below is set.
     */
    override val feeText: Flow<String> get() = _feeText
    /**
     * Each journey and payment-flag pair yields an inner flow, and flatMapLatest drops the
     * previous one when a new pair arrives, so an old calculator cannot keep emitting prices.
     */
    private val _feeText: Flow<String> =
        combine(
            journeyFlow,
            requiresPaymentInfo,
            feeTextCombiner()
        ).flatMapLatest { it }

    override val durationText: Flow<String> = journeyFlow.mapLatest(durationTextMapper())

    /**
     * combine emits only after all four flows have emitted, so the skeleton items stay shown until
     * fee and duration are known.
     */
    override val infoItems: InitializedObservable<List<InfoItem>> =
        combine(
            bikeLabelText,
            durationText,
            feeLabelText,
            feeText
        ) { bikeLabel, durationText, feeLabel, feeText ->
            val chargesInfo = InfoItem(feeLabel, secondaryText = feeText)
            listOf(
                InfoItem(bikeLabel, secondaryText = bikeText, weight = 1.5f),
                InfoItem(statusLabelText, secondaryText = Strings.journeyStatusEnded, weight = 1.5f),
                InfoItem(durationLabelText, secondaryText = durationText, weight = 1.5f),
                chargesInfo
            )
        }.toInitializedObservable(skeletonInfoItems, coroutineScope)

    override val buttonTitle: FlowInitializedObservable<String> =
        flowOf(
            Strings.journeyCloseRideReceiptButton
        ).toInitializedObservable("-", coroutineScope)

    override val buttonIcon: FlowInitializedObservable<Image?> =
        flowOf<Image?>(
            Images.close
        ).toInitializedObservable(null, coroutineScope)

    override val buttonColor: FlowInitializedObservable<Int> =
        flowOf(
            colors.primary
        ).toInitializedObservable(colors.primary, coroutineScope)

    override val buttonTitleColor: FlowInitializedObservable<Int> =
        flowOf(
            colors.onPrimary
        ).toInitializedObservable(colors.onPrimary, coroutineScope)

    /**
     * Starts disabled and becomes enabled once the single true value is collected.
     */
    override val isButtonEnabled: FlowInitializedObservable<Boolean> =
        flowOf(
            true
        ).toInitializedObservable(false, coroutineScope)

    /**
     * The fee of the ride from its duration, or the payment-required text.
     */
    private fun feeTextCombiner(): suspend (Journey, Boolean) -> Flow<String> = { journey, requiresPaymentInfo ->
        if (requiresPaymentInfo) flowOf(Strings.paymentRequiredText)
        else journey.paymentCalculator.mapLatest { it.priceForIntervalText(journey.rideDuration()) }
    }

    /**
     * Activation at 1,000,000 ms and last update at 1,600,000 ms give 600,000 ms; with no update
     * time the current time is used, so the value depends on when the journey emits.
     */
    private fun durationTextMapper(): suspend (Journey) -> String = { it.rideDuration().asDuration() }

    // A finished ride lasts from its activation until its last update, which is the finish.
    private fun Journey.rideDuration() =
        (updatedTimestampAsDate ?: DefaultKalugaDate.now()).millisecondSinceEpoch - activationDate.millisecondSinceEpoch

    /**
     * A null closest spot falls back to the target string, and the text is empty until the first
     * spot state arrives.
     */
    override val bottomText: FlowInitializedObservable<String> =
        closestParkingSpotStateFlow.mapLatest { spot ->
            spot?.let {
                Strings.journeyFinishBottomTextFormat.format(
                    it.name
                )
            } ?: targetStrings.targetString("journey_unlocked_text")
        }
            .toInitializedObservable("", coroutineScope)
}
