/*
 * Builds fixed Subscription fixtures that differ in payment state, cancellation, client and
 * renewal time. The four properties are created once, when the object is first used, so their
 * timestamps stay fixed from that moment. cycleRent instead builds a new subscription on every
 * call, with two bike tracks that share one time window. All timestamps are whole seconds with
 * zero nanoseconds.
 */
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
     * Takes the current date, raises its month field by one, and turns milliseconds into seconds
     * by integer division; for example, 1,700,000,000,999 ms becomes 1,700,000,000 s, so the
     * fraction is dropped, not rounded.
     */
    private val cancelledSubscriptionRenewalTimestamp: Timestamp =
        DefaultKalugaDate.now().apply { month = month.plus(1) }.let { Timestamp(it.millisecondSinceEpoch / 1000, 0) }

    /**
     * Payment is REQUIRED and renewal is the moment of initialization; cycleRent reuses documentID
     * "1".
     */
    val subscription: Subscription =
        Subscription(
            SubscriptionData(
                documentID = "1",
                client = "mock.xbike",
                payment = PaymentState.REQUIRED,
                renewalTimestamp = Timestamp.now(),
                active = true
            )
        )

    /**
     * Omits renewalTimestamp and cancelled, so both take SubscriptionData's defaults.
     */
    val usableSubscription: Subscription =
        Subscription(
            SubscriptionData(
                documentID = "2",
                client = "mock.xbike",
                payment = PaymentState.VALID,
                active = true
            )
        )

    /**
     * Cancelled yet still active with VALID payment, renewing one month after initialization.
     */
    val cancelledSubscription: Subscription =
        Subscription(
            SubscriptionData(
                documentID = "3",
                client = "mock.xbike",
                cancelled = true,
                payment = PaymentState.VALID,
                renewalTimestamp = cancelledSubscriptionRenewalTimestamp,
                active = true
            )
        )

    val waterTaxiRejectedSubscription: Subscription =
        Subscription(
            SubscriptionData(
                documentID = "4",
                client = "mock.xbike.client1",
                payment = PaymentState.REJECTED,
                renewalTimestamp = Timestamp.now(),
                active = true
            )
        )

    /**
     * Both tracks get the same window from the two offsets passed to DefaultKalugaDate.now,
     * allowing 2 standard bikes and 1 e-bike. Each timestamp reads the clock separately, so the
     * tracks' values can differ by a second.
     */
    fun cycleRent(startTimestampOffset: Long, endTimestampOffset: Long): Subscription =
        Subscription(
            SubscriptionData(
                documentID = "1",
                client = "mock.xbike.cycleRent",
                payment = PaymentState.VALID,
                renewalTimestamp = Timestamp.now(),
                active = true,
                bikeTracks = listOf(
                    BikeTrackData(
                        type = BikeType.STANDARD.type,
                        startTimestamp = Timestamp(DefaultKalugaDate.now(startTimestampOffset).millisecondSinceEpoch / 1000, 0),
                        endTimestamp = Timestamp(DefaultKalugaDate.now(endTimestampOffset).millisecondSinceEpoch / 1000, 0),
                        maxAllowed = 2
                    ),
                    BikeTrackData(
                        type = BikeType.E_BIKE.type,
                        startTimestamp = Timestamp(DefaultKalugaDate.now(startTimestampOffset).millisecondSinceEpoch / 1000, 0),
                        endTimestamp = Timestamp(DefaultKalugaDate.now(endTimestampOffset).millisecondSinceEpoch / 1000, 0),
                        maxAllowed = 1
                    )
                )
            )
        )

}
