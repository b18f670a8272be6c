/*
 * A journey row of the activity banner that shows the time left on the current booking and
 * recomputes it on every timer tick. Booking states other than Valid are filtered out, so the row
 * keeps its last text while no valid booking exists.
 */
package bike.x.shared.viewModels.home.topBanner.row

import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.models.view.InfoItem
import bike.x.shared.service.TimerService
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import org.koin.core.component.inject

/**
 * The journey row of a booking, with the time left until the booking ends.
 */
class ActivityBannerBookedJourneyItemViewModel(
    isSelected: Flow<Boolean>,
    onSelected: (BaseActivityBannerItemViewModel) -> Unit,
) : BaseActivityBannerJourneyItemViewModel(isSelected, onSelected) {

    private val bookingStateRepo: BookingStateRepo by inject()
    private val timerService: TimerService by inject()

    /**
     * The empty item shows until both the valid booking state and the tick flow have emitted once;
     * only the state feeds the text, and the tick value itself is ignored.
     */
    val infoItem: FlowInitializedObservable<InfoItem> = combine(
        bookingStateRepo.stateFlow.filterIsInstance<BookingState.Valid>(), timerService.tick,
    ) { state, _ -> state.remainingInfoItem() }.toInitializedObservable(InfoItem("", secondaryText = ""), coroutineScope)
}

/**
 * "REMAINING" and the time left, or "OVERDUE" once the booking has expired.
 */
internal fun BookingState.Valid.remainingInfoItem() =
    InfoItem(if (this is BookingState.Valid.Expired) "OVERDUE" else "REMAINING", secondaryText = booking.remainingDuration())
