/*
 * Keeps the plans having a pool that lists a parking spot whose uid equals id.
 */
package bike.x.shared.service

import bike.x.shared.models.data.SubscriptionPlan
import kotlinx.coroutines.flow.firstOrNull

suspend fun subscriptionPlansForParkingSpot(
    plans: List<SubscriptionPlan>,
    id: String,
): List<SubscriptionPlan> {
    // Only each flow's first emission is checked; null from an empty flow counts as no match.
    return plans.filter { plan ->
        plan.pools.firstOrNull()?.any { pool ->
            pool.parkingSpots.firstOrNull()?.any { spot ->
                spot.uid == id
            } == true
        } == true
    }
}
