/*
 * Keeps a hot state flow of the user's booking, starting at Loading. One coroutine rebuilds the
 * state whenever the subscription list emits: with a first subscription it builds a fixed booking
 * window and classifies it against the current time; with none it falls back to Loading. A second
 * coroutine advances the state on each timer tick: NotStarted to Started, Started to Expiring or
 * Expired, and Expiring to Expired. Both coroutines run on this repo's coroutine context.
 */
package bike.x.shared.models.states

import bike.x.shared.models.BikeType
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.TimerService
import com.splendo.kaluga.base.utils.DefaultKalugaDate
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.CoroutineContext

class BookingStateRepo(
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate,
    private val expiringThreshold: Long = Companion.expiringThreshold,
) : HotStateFlowRepo<BookingState>(
    coroutineContext,
    { BookingState.Loading },
), KoinComponent {

    // Both services are resolved lazily from Koin when the init coroutines first read them.
    private val subscriptionsService by inject<SubscriptionsService>()
    private val timerService by inject<TimerService>()

    init {
        launch {
            subscriptionsService.userSubscriptions.collect { subscriptions ->
                takeAndChangeState {
                    // The previous state is ignored here, so each subscription emission replaces
                    // whatever state the tick loop reached.
                    suspend {
                        subscriptions.firstOrNull()?.let {
                            BookingState.Booking(
                                startsAt = DefaultKalugaDate.now(30_000L),
                                // 3 hours and 1 minute from now
                                endsAt = DefaultKalugaDate.now(10_860_000L),
                                maxPerBikeType = listOf(
                                    BookingState.MaxBookingsForType(BikeType.STANDARD, 2),
                                    BookingState.MaxBookingsForType(BikeType.E_BIKE, 1),
                                ),
                            ).let { booking ->
                                when {
                                    // Classification at creation: startsAt is 30s ahead, so this
                                    // is NotStarted. With the 3h threshold, Expiring begins once
                                    // now passes endsAt minus 3h, which is about one minute after
                                    // creation.
                                    DefaultKalugaDate.now() > booking.endsAt -> BookingState.Valid.Expired(booking)
                                    DefaultKalugaDate.now() < booking.startsAt -> BookingState.Valid.NotStarted(booking)
                                    DefaultKalugaDate.now(expiringThreshold) > booking.endsAt -> BookingState.Valid.Expiring(booking)
                                    else -> BookingState.Valid.Started(booking)
                                }
                            }
                        } ?: BookingState.Loading
                    }
                }
            }
        }

        launch {
            timerService.tick.collect {
                // End is tested before the threshold, so a booking already past endsAt goes
                // straight to Expired without passing through Expiring.
                takeAndChangeState { state ->
                    when (state) {
                        is BookingState.Valid.NotStarted ->
                            if (DefaultKalugaDate.now() > state.booking.startsAt) state.start()
                            else state.remain()

                        is BookingState.Valid.Started ->
                            if (DefaultKalugaDate.now() > state.booking.endsAt) state.expire()
                            else if (DefaultKalugaDate.now(expiringThreshold) > state.booking.endsAt) state.expiring()
                            else state.remain()

                        is BookingState.Valid.Expiring ->
                            if (DefaultKalugaDate.now() > state.booking.endsAt) state.expire()
                            else state.remain()

                        else -> state.remain()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Milliseconds, passed as an offset to now() to look ahead of the current time.
         */
        const val expiringThreshold = 3 * 60 * 60 * 1000L // 3 hours
    }
}
