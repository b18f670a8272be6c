package bike.x.shared.models.data

import bike.x.shared.interfaces.DocumentTimestamps
import bike.x.shared.models.PaymentPeriod
import bike.x.shared.models.SubscriptionType
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.util.asDate
import com.splendo.kaluga.base.utils.DefaultKalugaDate
import com.splendo.kaluga.base.utils.KalugaDate
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Main container and reference of Users relationships with Clients and their SubscriptionPlans
 *
 * @param data The subscription data to serialize/deserialize to DB
 */
class Subscription(
    val data: SubscriptionData
): DocumentTimestamps(data), KoinComponent {

    companion object {
        private const val CORPORATE_SYMBOL = "corporate"

        /**
         * Created once, on first access, and shared by all callers.
         */
        val defaultSubscription: Subscription by lazy {
            createDefaultSubscription()
        }
    }

    private val subscriptionPlansService: SubscriptionPlansService by inject()

    // Non-public properties of the subscription
    private val isActive = data.active == true
    private val subscriptionPlanReference: DocumentReference? = data.subscriptionPlan

    // Public properties
    val uid = data.documentID!!
    val client = data.client
    val paymentState = data.payment
    val renewalTimestampDate: KalugaDate? = data.renewalTimestamp?.asDate
    val isCancelled: Boolean = data.cancelled == true
    /**
     * This is evaluated once at construction, so it does not change as time passes or when payment
     * changes later.
     */
    val canBeUsed: Boolean = !isExpired() && paymentState == PaymentState.VALID
    val bikeTracks: List<BikeTrack>? = data.bikeTracks?.map { BikeTrack(it) }

    /**
     * Gets the SubscriptionPlan that is found from the abstract firestore DocumentReference
     */
    val subscriptionPlan = subscriptionPlansService.subscriptionPlanByRef(subscriptionPlanReference)

    // Auxiliary properties of related SubscriptionPlan

    /**
     * Gets the name of the [SubscriptionPlan] defined by [subscriptionPlan]. Results in "-" if there is no plan set in the Subscription
     */
    val name = subscriptionPlan.mapLatest { plan ->
        plan?.name ?: "-"
    }

    val isViewOnly = subscriptionPlan.mapLatest { plan ->
        plan?.isViewOnly ?: false
    }

    /**
     * With no plan this flow never emits, unlike isViewOnly, which falls back to false.
     */
    val isPaymentDirect = subscriptionPlan.filterNotNull().transformLatest {
        emitAll(it.isPaymentDirect)
    }

    val paymentConfiguration = subscriptionPlan.transformLatest { plan ->
        emitAll(plan?.paymentConfiguration ?: flowOf(null))
    }

    val paymentPeriod = paymentConfiguration.mapLatest { configuration ->
        configuration?.paymentPeriod ?: PaymentPeriod.NONE
    }

    val periodFee = paymentConfiguration.mapLatest { configuration ->
        configuration?.periodFee
    }

    val type: Flow<SubscriptionType?> = subscriptionPlan.mapLatest { plan ->
        subscriptionTypeOf(plan)
    }

    /**
     * isActive is read once from data, so only a change of plan type re-emits here.
     */
    val isValid = type.mapLatest { type ->
        type != null && isActive
    }

    val shouldNotPay = type.mapLatest { type ->
        val isCorporate = type?.fullName?.contains(CORPORATE_SYMBOL) == true
        // The corporate check is a case-sensitive substring match on fullName; a null type gives
        // false.
        isCorporate || type?.shouldPay?.not() == true
    }

    // Combines the parking spots of all pools of the plan; an empty pool list yields an empty list
    val parkingSpots: Flow<List<ParkingSpot>> = subscriptionPlan.filterNotNull()
        .flatMapLatest { it.pools }
        .flatMapLatest { pools ->
            val parkingSpotFlows = pools.map { it.parkingSpots }
            // combine over an empty list of flows would never emit, so the empty case needs its
            // own single emission.
            if (parkingSpotFlows.isEmpty()) {
                flowOf(emptyList<List<ParkingSpot>>())
            } else {
                // This emits only after every pool's parking spot flow has emitted at least once,
                // then again on each change.
                combine(parkingSpotFlows) { it.toList() }
            }
        }
        .mapLatest { spots ->
            spots.flatten().sortedBy { it.name }
        }

    /**
     * Checks whether or not this subscription is expired at the moment
     *
     * @return true if the [renewalTimestampDate] is in the past
     */
    fun isExpired(): Boolean {
        val date = DefaultKalugaDate.now()
        // A missing renewal date is taken as now, read after date, so a subscription without a
        // renewal date counts as not expired.
        val renewal = renewalTimestampDate ?: DefaultKalugaDate.now()
        return date > renewal
    }

    /**
     * Checks whether this subscription refers to a given [SubscriptionPlan]
     *
     * @param subscriptionPlan the plan to check
     * @return true if the firestore references reference the same entry with the same ID
     */
    fun hasPlan(subscriptionPlan: SubscriptionPlan) =
        subscriptionPlanReference?.id == subscriptionPlan.uid

    override fun toString(): String {
        return super.toString() + " (id: $uid client: $client plan: ${subscriptionPlanReference?.path})"
    }
}

/**
 * A subscription without plan, payment or renewal date.
 */
private fun createDefaultSubscription(): Subscription = Subscription(SubscriptionData(documentID = ""))

private fun subscriptionTypeOf(plan: SubscriptionPlan?): SubscriptionType? = plan?.type
