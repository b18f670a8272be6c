/*
 * The booking row of the activity banner shows a fixed title, the remaining or overdue time
 * refreshed on each timer tick, and a flag for an expired booking. Both derived values read the
 * same filtered stream of valid booking states.
 */
package bike.x.shared.viewModels.home.topBanner.row

import bike.x.shared.models.Strings
import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.models.view.InfoItem
import bike.x.shared.service.TimerService
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.inject

/**
 * The row of the booking, with the time left; it reports when the booking has expired.
 */
class ActivityBannerBookingItemViewModel(
    isSelected: Flow<Boolean>,
    onSelected: (BaseActivityBannerItemViewModel) -> Unit,
) : BaseActivityBannerItemViewModel("BookingView", isSelected, onSelected) {

    private val bookingStateRepo: BookingStateRepo by inject()
    private val timerService: TimerService by inject()

    /**
     * Non-valid states are dropped, so the row holds its last valid values until a valid state
     * arrives again.
     */
    private val validBookingState = bookingStateRepo.stateFlow.filterIsInstance<BookingState.Valid>()

    /**
     * A constant title, so the initial value and the single emission are the same text.
     */
    override val titleLabelText: FlowInitializedObservable<String> =
        flowOf(Strings.bookingOverviewTitle).toInitializedObservable(Strings.bookingOverviewTitle, coroutineScope)

    /**
     * Recomputed on each tick, so the remaining time advances even while the booking state stays
     * the same.
     */
    val infoItem: FlowInitializedObservable<InfoItem> = combine(validBookingState, timerService.tick) { state, _ ->
        state.remainingInfoItem()
    }.toInitializedObservable(InfoItem("", secondaryText = ""), coroutineScope)

    /**
     * False until a valid state arrives; it does not wait for ticks, so it changes as soon as the
     * state becomes Expired.
     */
    val isExpired: FlowInitializedObservable<Boolean> =
        validBookingState.mapLatest { it is BookingState.Valid.Expired }.toInitializedObservable(false, coroutineScope)
}
