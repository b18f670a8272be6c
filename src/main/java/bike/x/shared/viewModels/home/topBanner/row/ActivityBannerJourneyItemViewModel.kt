/*
 * Follows the active journeys, pairs each journey with the latest value of its own payment
 * calculator, and on every timer tick sums each journey's price for its current duration into one
 * formatted total. The price label is a fixed upper-cased string that never changes.
 */
package bike.x.shared.viewModels.home.topBanner.row

import bike.x.shared.models.Strings
import bike.x.shared.service.TimerService
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.inject

/**
 * The journey row with the fee of all active journeys together, recomputed on every tick.
 */
class ActivityBannerJourneyItemViewModel(
    isSelected: Flow<Boolean>,
    onSelected: (BaseActivityBannerItemViewModel) -> Unit,
) : BaseActivityBannerJourneyItemViewModel(isSelected, onSelected) {

    private val timerService: TimerService by inject()

    /**
     * flatMapLatest drops the previous combine whenever the journey list changes. An empty list
     * goes straight to an empty result because combine over no flows would not emit a list, and
     * the total would then never be produced.
     */
    private val calculators = journeysService.activeJourneys.flatMapLatest { journeys ->
        if (journeys.isEmpty()) flowOf(emptyList())
        else combine(journeys.map { journey -> journey.paymentCalculator.mapLatest { journey to it } }) { it.toList() }
    }

    val feeLabelText: FlowInitializedObservable<String> =
        flowOf(Strings.journeyLabelPrice.uppercase()).toInitializedObservable(Strings.journeyLabelPrice.uppercase(), coroutineScope)

    /**
     * The tick re-runs the sum even when no calculator changes, because each journey's duration
     * grows with time. The whole sum is formatted with the first journey's formatter, so all
     * journeys are shown in its currency. For example, prices 1.5 and 2.0 are shown as
     * format(3.5). With no journeys the label is "".
     */
    val totalFeeLabelText: FlowInitializedObservable<String> = combine(calculators, timerService.tick) { calculators, _ ->
        calculators.firstOrNull()?.second?.formatter?.format(calculators.sumOf { (journey, calculator) -> calculator.priceForInterval(journey.duration()) }).orEmpty()
    }.toInitializedObservable("", coroutineScope)
}
