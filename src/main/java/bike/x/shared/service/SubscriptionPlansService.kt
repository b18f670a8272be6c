/*
 * Streams the merchant's subscription plans, one plan by reference, and the plan that covers a
 * parking spot; that last lookup suspends and returns a flow that may hold null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.SubscriptionPlan
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface SubscriptionPlansService {
    val allSubscriptionPlansForMerchant: Flow<List<SubscriptionPlan>>
    fun subscriptionPlanByRef(subscriptionPlanRef: DocumentReference?): Flow<SubscriptionPlan>
    suspend fun subscriptionPlanForParkingSpot(parkingSpotId: String): Flow<SubscriptionPlan?>
}
