package bike.x.shared.mocks

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.BikeTrackData
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionData

import com.splendo.kaluga.base.utils.DefaultKalugaDate

import dev.gitlive.firebase.firestore.Timestamp

object DummySubscriptions {
    /**
     * Set a month ahead of when the object first loads, then cut to whole seconds with zero
     * nanoseconds, e.g. 1700000123456 ms becomes Timestamp(1700000123, 0).
     */
    private val cancelledSubscriptionRenewalTimestamp: Timestamp =
        DefaultKalugaDate.now().apply { month = month.plus(1) }.let { Timestamp(it.millisecondSinceEpoch / 1000, 0) }

    /**
     * Timestamp.now() in these properties is taken once, when the object is initialised, so the
     * values do not move during a run.
     */
    val subscription: Subscription =
        Subscription(
            SubscriptionData(
                uid = "1",
                merchant = "mock.xbike",
                null,
                paymentState = PaymentState.REQUIRED,
                renewalTimestamp = Timestamp.now(),
                canRent = true
            )
        )

    val usableSubscription: Subscription =
        Subscription(
            SubscriptionData(
                uid = "2",
                merchant = "mock.xbike",
                null,
                paymentState = PaymentState.VALID,
                paidTimestamp = Timestamp.now(),
                canRent = true
            )
        )

    /**
     * Cancelled, yet its payment state is still VALID and its renewal lies in the future.
     */
    val cancelledSubscription: Subscription =
        Subscription(
            SubscriptionData(
                uid = "3",
                merchant = "mock.xbike",
                null,
                cancelled = true,
                paymentState = PaymentState.VALID,
                renewalTimestamp = cancelledSubscriptionRenewalTimestamp,
                canRent = true
            )
        )

    val waterTaxiRejectedSubscription: Subscription =
        Subscription(
            SubscriptionData(
                uid = "4",
                merchant = "mock.xbike.client1",
                null,
                paymentState = PaymentState.REJECTED,
                renewalTimestamp = Timestamp.now(),
                canRent = true
            )
        )

    /**
     * Builds fresh timestamps on every call. Both cycles share the same start and end offsets. The
     * uid repeats the one in subscription.
     */
    fun cycleRent(startTimestampOffset: Long, endTimestampOffset: Long): Subscription =
        Subscription(
            SubscriptionData(
                uid = "1",
                merchant = "mock.xbike.cycleRent",
                null,
                paymentState = PaymentState.VALID,
                renewalTimestamp = Timestamp.now(),
                canRent = true,
                cycles = listOf(
                    BikeTrackData(
                        bikeType = BikeType.STANDARD.type,
                        timestampStart = Timestamp(DefaultKalugaDate.now(startTimestampOffset).millisecondSinceEpoch / 1000, 0),
                        timestampEnd = Timestamp(DefaultKalugaDate.now(endTimestampOffset).millisecondSinceEpoch / 1000, 0),
                        finished = true,
                        tracks = 2
                    ),
                    BikeTrackData(
                        bikeType = BikeType.E_BIKE.type,
                        timestampStart = Timestamp(DefaultKalugaDate.now(startTimestampOffset).millisecondSinceEpoch / 1000, 0),
                        timestampEnd = Timestamp(DefaultKalugaDate.now(endTimestampOffset).millisecondSinceEpoch / 1000, 0),
                        finished = true,
                        tracks = 1
                    )
                )
            )
        )

}
