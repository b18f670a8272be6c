/*
 * Models a booking's lifecycle as Kaluga states: loading, invalid, or a valid booking that goes
 * from not started to started, then to expired either directly or by way of expiring. Each valid
 * state offers only the transitions allowed from it.
 */
package bike.x.shared.models.states

import bike.x.shared.models.BikeType
import bike.x.shared.util.asBookingDuration
import com.splendo.kaluga.base.utils.DefaultKalugaDate
import com.splendo.kaluga.base.utils.KalugaDate
import com.splendo.kaluga.state.KalugaState

sealed class BookingState : KalugaState {
    object Loading : BookingState()
    object Invalid : BookingState()
    sealed class Valid(open val booking: Booking) : BookingState() {
        // Transitions return suspend producers of the next state, keeping the same booking
        data class NotStarted(override val booking: Booking) : Valid(booking) {
            fun start(): suspend () -> Started = { Started(booking) }
        }

        data class Started(override val booking: Booking) : Valid(booking) {
            fun expiring(): suspend () -> Expiring = { Expiring(booking) }

            fun expire(): suspend () -> Expired = { Expired(booking) }
        }

        data class Expiring(override val booking: Booking) : Valid(booking) {
            fun expire(): suspend () -> Expired = { Expired(booking) }
        }

        data class Expired(override val booking: Booking) : Valid(booking)
    }

    data class Booking(
        val startsAt: KalugaDate,
        val endsAt: KalugaDate,
        val maxPerBikeType: List<MaxBookingsForType>
    ) {
        /**
         * This is the sum of the per-type limits, fixed when the booking is built. For example,
         * limits of 2 and 3 give 5, and an empty list gives 0.
         */
        val maxBookingsAllowed: Int = maxPerBikeType.sumOf { it.maxAllowed }

        /**
         * The current time is read on each call, and the milliseconds up to endsAt go to
         * asBookingDuration. The difference is negative once endsAt has passed.
         */
        fun remainingDuration(): String = (endsAt.millisecondSinceEpoch - DefaultKalugaDate.now().millisecondSinceEpoch).asBookingDuration()
    }
    data class MaxBookingsForType(val bikeType: BikeType, val maxAllowed: Int)
}
