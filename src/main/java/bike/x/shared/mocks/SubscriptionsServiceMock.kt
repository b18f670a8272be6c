/*
 * Stands in for SubscriptionsService with an in-memory list of subscriptions held in a
 * MutableStateFlow that tests can replace. The lookup methods ignore their arguments and answer
 * from the first list entry. Only userSubscriptions and subscriptionForParkingSpot follow later
 * changes to the list; the other lookups take a snapshot when called. Cancel and resume do nothing
 * except raise counters that tests read back.
 */
package bike.x.shared.mocks

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.service.SubscriptionsService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class SubscriptionsServiceMock(
    _subscriptions: List<Subscription>
) : SubscriptionsService, KoinComponent {
    val subscriptions: MutableStateFlow<List<Subscription>> = MutableStateFlow(_subscriptions)
    override val userSubscriptions: Flow<List<Subscription>> = subscriptions

    override fun availableBikeTypesAtParkingSpot(parkingSpotId: String): Flow<Set<BikeType>> {
        // Always the same three types, whatever parking spot id is passed.
        return flowOf(setOf(BikeType.CARGO, BikeType.E_BIKE, BikeType.STANDARD))
    }

    override fun subscriptionByRef(subscriptionRef: DocumentReference?): Flow<Subscription?> {
        // Reads the list once at call time, so an empty list makes first() throw
        // NoSuchElementException before any flow is returned.
        return flowOf(subscriptions.value.first())
    }

    override fun subscriptionForParkingSpot(parkingSpotId: String, bikeType: BikeType): Flow<Subscription?> {
        // Emits again each time the subscriptions flow gets a new list, giving null when the list
        // is empty.
        return userSubscriptions.mapLatest { it.firstOrNull() }
    }

    override suspend fun subscriptionForPlan(plan: SubscriptionPlan?): Flow<Subscription?> {
        // The predicate runs only for a non-empty list, so this yields the first entry, or null
        // for an empty list instead of throwing.
        return flowOf(subscriptions.value.firstOrNull { it.uid == subscriptions.value.first().uid })
    }

    private val _cancelSubscriptionCounter = MutableStateFlow(0)
    private val _resumeSubscriptionCounter = MutableStateFlow(0)
    /**
     * Read-only counts let tests check how many times cancel or resume ran.
     */
    val cancelSubscriptionCalledTimes: Int get() = _cancelSubscriptionCounter.value
    val resumeSubscriptionCalledTimes: Int get() = _resumeSubscriptionCounter.value

    override suspend fun cancelSubscription(userId: String, subscription: Subscription) {
        _cancelSubscriptionCounter.value += 1
    }

    override suspend fun resumeSubscription(userId: String, subscription: Subscription) {
        _resumeSubscriptionCounter.value += 1
    }
}
