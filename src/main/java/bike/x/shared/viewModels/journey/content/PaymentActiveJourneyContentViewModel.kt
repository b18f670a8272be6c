/*
 * Produces the info rows and bottom message for a journey in progress with payment active.
 * Duration and fee refresh on the timer tick, and duration switches to fixed paused text while the
 * status is paused. A payment-required message takes precedence over the price. The bottom message
 * depends on the status and on the closest parking spot, if any.
 */
package bike.x.shared.viewModels.journey.content

import bike.x.shared.models.RectCorner
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey
import bike.x.shared.models.journey.FinishedJourneysActions
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.models.view.InfoItem
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.service.TimerService
import bike.x.shared.util.asDuration

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.InitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.base.text.format

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

import org.koin.core.component.inject

internal class PaymentActiveJourneyContentViewModel(
    journeyInfo: JourneyInfo,
    roundedCorners: List<RectCorner>,
    journeyRemover: FinishedJourneysActions,
    navigator: JourneyRoutingNavigator,
) : BasePaymentJourneyContentViewModel(journeyInfo, roundedCorners, journeyRemover, navigator) {

    private val timerService: TimerService by inject()
    /**
     * flatMapLatest drops the tick subscription on each status change, so a paused journey stops
     * reading the duration; otherwise each tick reads the latest journey once and formats its
     * duration.
     */
    override val durationText: Flow<String> = journeyStatus.flatMapLatest {
        if (it is Journey.JourneyStatus.Paused) flowOf(Strings.pausedDurationText) else timerService.tick.mapLatest { _ ->
            journeyFlow.first().duration().asDuration()
        }
    }
    /**
     * The third source maps each status update of the current journey to Unit only as a trigger;
     * for a null journey it is an empty flow, so the fee stays at the blank initial value until a
     * journey appears. Collection starts eagerly at construction.
     */
    override val feeText: StateFlow<String> = combine(
        timerService.tick,
        journeyFlow,
        journeyFlow.flatMapLatest { it?.status?.map { _ -> } ?: flowOf() },
        requiresPaymentInfo,
        { _, journey, _, requiresPaymentInfo ->
            when {
                // Payment-required text wins over any price; otherwise the first value of
                // priceText is used, falling back to the same blank string as the initial value.
                requiresPaymentInfo -> Strings.paymentRequiredText
                else -> journey?.priceText?.firstOrNull() ?: "      "
            }
        },
    ).stateIn(coroutineScope, SharingStarted.Eagerly, "      ")
    /**
     * Emits only once all five flows have emitted, showing skeletonInfoItems before that; the
     * duration cell gets weight 1.2 and the fee cell 0.8.
     */
    override val infoItems: InitializedObservable<List<InfoItem>> =
        combine(
            bikeLabelText,
            statusText,
            durationText,
            feeLabelText,
            feeText,
        ) { bikeName, status, time, feeLabel, fee ->
            listOf(
                InfoItem("$bikeName", secondaryText = "$bikeText"),
                InfoItem("$statusLabelText", secondaryText = "$status"),
                InfoItem("$durationLabelText", secondaryText = "$time", weight = 1.2f),
                InfoItem("$feeLabel", secondaryText = "$fee", weight = 0.8f),
            )
        }.toInitializedObservable(skeletonInfoItems, coroutineScope)
    override val bottomText: FlowInitializedObservable<String> = combine(
        journeyStatus,
        closestParkingSpotStateFlow,
    ) { status, closestParkingSpot ->
        when (status) {
            is Journey.JourneyStatus.Paused -> Strings.journeyResumeBottomText
            else -> closestParkingSpot?.run {
                // A known closest parking spot puts its name into the finish message; without one,
                // the text is looked up by key from targetStrings.
                Strings.journeyFinishBottomTextFormat.format(name)
            } ?: targetStrings.targetString("journey_unlocked_text")
        }
    }.toInitializedObservable("", coroutineScope)
}
