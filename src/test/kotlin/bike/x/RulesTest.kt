/*
 * Tests of the shared rules the UI jobs rest on, mostly calling model classes directly: the limit
 * of journeys and reservations per app variant and login state, journey prices, reservation fee
 * texts and subscription flags. The subscription tests seed the store first, as isValid and
 * shouldNotPay are flows that depend on the type of the plan a subscription refers to. The last
 * test reads the user's subscription lists from UserAuthService through Koin while a batch write
 * changes one subscription.
 */
package bike.x

import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.ref
import bike.x.TestWorld.Companion.world
import bike.x.shared.mocks.UserMock
import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.PaymentData
import bike.x.shared.models.data.PaymentDataType
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.models.data.UserData
import bike.x.shared.models.data.UserType
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.UserAuthService
import bike.x.shared.viewModels.payment.JourneyPaymentCalculator
import bike.x.shared.viewModels.payment.ReservationPaymentCalculator
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.koin.core.context.GlobalContext

/** The rules the jobs rest on: journey/reservation limits, prices and fee texts, subscription usability. */
class RulesTest : AppTest() {
    /**
     * Intervals are in seconds. The day fee defaults to 10.0, which the day-cap checks rely on.
     */
    private fun fees(start: Double, startInterval: Int, unit: Double, unitInterval: Int, day: Double = 10.0) =
        PaymentData(day, PaymentDataType.DIRECT, true, start, startInterval, unit, unitInterval)

    private fun loggedIn(type: UserType) = AuthUserState.LoggedIn(UserMock(UserData(documentID = "u", type = type), "R", false))

    @Test
    fun maxJourneysAndReservationsByVariantTypeMultirentAndLogin() {
        val regular = loggedIn(UserType.REGULAR)
        val tomp = loggedIn(UserType.TOMP_DIRECT)
        // REGULAR variant with multirent: 6 whoever asks; without multirent: 1
        assertEquals(6, AppVariant.BIKEAWAY.getMaxJourneysAndReservations(AuthUserState.NotLoggedIn))
        assertEquals(6, AppVariant.BIKEAWAY.getMaxJourneysAndReservations(tomp))
        assertEquals(1, AppVariant.GOINGEASY_LOCK.getMaxJourneysAndReservations(regular))
        // HYBRID: 6 only for a logged-in regular user
        assertEquals(6, AppVariant.ARRIVA_DEELFIETS.getMaxJourneysAndReservations(regular))
        assertEquals(1, AppVariant.ARRIVA_DEELFIETS.getMaxJourneysAndReservations(tomp))
        assertEquals(1, AppVariant.ARRIVA_DEELFIETS.getMaxJourneysAndReservations(AuthUserState.NotLoggedIn))
        // BOOKING with multirent on, SUBSCRIPTION, TOMP: 1
        assertEquals(1, AppVariant.CYCLERENT.getMaxJourneysAndReservations(regular))
        assertEquals(1, AppVariant.WATERTAXI.getMaxJourneysAndReservations(regular))
        assertEquals(1, AppVariant.AZWEIO_COMPANION.getMaxJourneysAndReservations(regular))
    }

    @Test
    fun journeyPriceStartFeeStartedUnitsAndDayCap() {
        // A start fee of 1.0 covers the first 1800 s, then each started 900 s adds 0.5, up to 10.0
        // a day, and times go in as milliseconds. So 1801 s and 2700 s start one unit (1.5), and
        // 2701 s starts a second (2.0).
        val calculator = JourneyPaymentCalculator(fees(1.0, 1800, 0.5, 900), "EUR")
        val price = { seconds: Long -> calculator.priceForInterval(seconds * 1000) }
        assertEquals(1.0, price(0), 0.0)
        assertEquals(1.0, price(1800), 0.0)
        // 1800.999 s is still within the start interval.
        assertEquals(1.0, calculator.priceForInterval(1_800_999), 0.0)
        assertEquals(1.5, price(1801), 0.0)
        assertEquals(1.5, price(2700), 0.0)
        assertEquals(2.0, price(2701), 0.0)
        // 20 h would cost 1 + 0.5 × 78 units = 40.0, so the day fee caps it.
        assertEquals(10.0, price(20 * 3600), 0.0)
        // each whole day costs the day fee, the rest is priced anew
        assertEquals(12.0, price(86_400 + 3600), 0.0)
        assertEquals(30.0, price(2 * 86_400 + 23 * 3600), 0.0)
    }

    @Test
    fun reservationFeeTextsInMinutesOrWholeHours() {
        fun texts(fees: PaymentData) = ReservationPaymentCalculator(fees, "EUR").let { listOf(it.startText, it.intervalText, it.dayText) }
        // Whole hours show in hours, other spans in minutes. The day text's time fits start
        // interval + floor((day fee − start fee) / unit fee) × unit interval: 30 + 9 × 30 = 300
        // min, or 5 hours; 90 + 4 × 30 = 210 min; 10 + 36 × 1 = 46 min.
        assertEquals(listOf("First 30 minutes", "per half hour", "Max. per day (after 5 hours)"), texts(fees(1.0, 1800, 1.0, 1800)))
        assertEquals(listOf("First 90 minutes", "per half hour", "Max. per day (after 210 minutes)"), texts(fees(1.0, 5400, 2.0, 1800)))
        assertEquals(listOf("First 1 hour", "per hour", "Max. per day (after 5 hours)"), texts(fees(1.0, 3600, 2.0, 3600)))
        assertEquals(listOf("First 10 minutes", "per minute", "Max. per day (after 46 minutes)"), texts(fees(1.0, 600, 0.25, 60)))
        // This combination makes the constructor throw, and any Exception type passes.
        assertThrows(Exception::class.java) { ReservationPaymentCalculator(fees(1.0, 600, 1.0, 600), "EUR") }
    }

    @Test
    fun subscriptionUsableValidAndPaying() {
        val plan = { id: String, type: String ->
            """"name": "$id", "type": "$type", "merchant": "goingeasylock", "reservationLifetime": 900, "bikeTypes": ["standard"], "pools": [], "viewOnly": false"""
        }
        // These add plans of three more types for sub's plan argument; world() already holds
        // goingeasylock.
        seed(world {
            doc("subscriptionPlans/corporate", plan("corporate", "goingeasylock_corporate"))
            doc("subscriptionPlans/free", plan("free", "hatua"))
            doc("subscriptionPlans/unknown", plan("unknown", "nosuchtype"))
        }.toJson())
        val now = System.currentTimeMillis() / 1000
        // renewal is seconds from now, so a negative value means past; null leaves
        // renewalTimestamp unset.
        fun sub(payment: PaymentState?, renewal: Long? = null, active: Boolean = true, plan: String = "goingeasylock") = Subscription(
            SubscriptionData(
                documentID = "s", client = "bike.x.goingeasylock", payment = payment, active = active,
                subscriptionPlan = Firebase.firestore.document("subscriptionPlans/$plan"), renewalTimestamp = renewal?.let { Timestamp(now + it, 0) },
            ),
        )
        // Waits at most 5 s for a flow's first value, else fails with a timeout.
        fun <T> value(flow: kotlinx.coroutines.flow.Flow<T>) = runBlocking { withTimeout(5_000) { flow.first() } }
        // usable: paid (VALID) and not past renewal; no renewal date counts as not expired
        assertEquals(true, sub(PaymentState.VALID, renewal = 86_400).canBeUsed)
        assertEquals(true, sub(PaymentState.VALID).canBeUsed)
        assertEquals(true, sub(PaymentState.VALID, renewal = -60).isExpired())
        assertEquals(false, sub(PaymentState.VALID, renewal = -60).canBeUsed)
        assertEquals(false, sub(PaymentState.PENDING, renewal = 86_400).canBeUsed)
        assertEquals(false, sub(null).canBeUsed)
        // valid: active and on a plan of a known type
        assertEquals(true, value(sub(PaymentState.VALID).isValid))
        assertEquals(false, value(sub(PaymentState.VALID, active = false).isValid))
        assertEquals(false, value(sub(PaymentState.VALID, plan = "unknown").isValid))
        // corporate and free plans don't pay, the regular plan does
        assertEquals(false, value(sub(PaymentState.VALID).shouldNotPay))
        assertEquals(true, value(sub(PaymentState.VALID, plan = "corporate").shouldNotPay))
        assertEquals(true, value(sub(PaymentState.VALID, plan = "free").shouldNotPay))
        // An unknown plan type counts as paying.
        assertEquals(false, value(sub(PaymentState.VALID, plan = "unknown").shouldNotPay))
    }

    @Test
    fun subscriptionListsKeepEachSubscriptionWithItsOwnState() {
        // sub-0 sorts before the rider's paid subscription and turns active while its payment is pending
        seed(world {
            user()
            subscription()
            doc("subscriptions/sub-0", """"user": ${ref("users/$UID")}, "client": "bike.x.goingeasylock", "subscriptionPlan": ${ref("subscriptionPlans/goingeasylock")}, "payment": "pending", "cancelled": false""", active = false)
        }.toJson(), "[${account()}]", signedIn = UID)
        val both = listOf("sub-0", "sub-$UID")
        runBlocking {
            withTimeout(10_000) {
                val user = GlobalContext.get().get<UserAuthService>().loggedInUser.filterNotNull().first()
                // Each flow is collected in its own child coroutine, which records every emitted
                // list as subscription uids.
                val seen = listOf(user.clientSubscriptions, user.validSubscriptions, user.usableSubscriptions).map { flow ->
                    mutableListOf<List<String>>().also { seen -> launch { flow.collect { seen += it.map(Subscription::uid) } } }
                }
                // The write must come only after every flow has emitted the state before it.
                while (seen.any { it.isEmpty() }) delay(50)
                Firebase.firestore.batch().update(Firebase.firestore.document("subscriptions/sub-0"), mapOf("active" to true)).commit()
                // Waits until validSubscriptions holds both, then 500 ms more so that late
                // emissions of the other lists get recorded.
                while (seen[1].last() != both) delay(50)
                delay(500)
                // withTimeout waits for its children, so the collectors would otherwise keep it
                // open until the timeout.
                coroutineContext.cancelChildren()
                // each list is the one before the change or the one after it, never a mix of the two
                assertEquals(listOf(listOf("sub-$UID"), both), seen[0].distinct())
                assertEquals(listOf(listOf("sub-$UID"), both), seen[1].distinct())
                // sub-0's payment stays pending, so it never becomes usable here.
                assertEquals(listOf(listOf("sub-$UID")), seen[2].distinct())
            }
        }
    }
}
