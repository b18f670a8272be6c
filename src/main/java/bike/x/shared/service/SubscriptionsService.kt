/*
 * Declares the subscription contract: the signed-in user's subscriptions and the bike types at a
 * parking spot as flows, lookups by document reference, by parking spot and bike type, and by
 * plan, and suspending cancel and resume calls for a given user.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface SubscriptionsService {
    val userSubscriptions: Flow<List<Subscription>>
    fun availableBikeTypesAtParkingSpot(parkingSpotId: String): Flow<Set<BikeType>>
    fun subscriptionByRef(subscriptionRef: DocumentReference?): Flow<Subscription?>
    fun subscriptionForParkingSpot(parkingSpotId: String, bikeType: BikeType): Flow<Subscription?>
    suspend fun subscriptionForPlan(plan: SubscriptionPlan?): Flow<Subscription?>
    suspend fun cancelSubscription(userId: String, subscription: Subscription)
    suspend fun resumeSubscription(userId: String, subscription: Subscription)
}
