package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.SubscriptionPlan
import kotlinx.coroutines.flow.firstOrNull

/**
 * Keeps the subscription plans that have a pool with at least one parking spot,
 * provided [parkingSpots] contains [parkingSpotId].
 *
 * @param plans the original list of plans
 * @param parkingSpots the parking spots whose ids are checked
 * @param parkingSpotId the id of the parking spot
 *
 * @return the list of matching plans.
 */
private suspend fun filterPlansForParkingSpot(plans: List<SubscriptionPlan>,
                                              parkingSpots: List<ParkingSpot>,
                                              parkingSpotId: String): List<SubscriptionPlan> {
    val filteredPlans = mutableListOf<SubscriptionPlan>()
    for (plan in plans) {
        // Only the first list emitted by the pools flow is read; if the flow ends without
        // emitting, the plan has no pools and is skipped.
        val pools = plan.pools.firstOrNull().orEmpty()
        for (pool in pools) {
            // A pool counts only if its first emitted spot list is non-empty.
            if (!pool.parkingSpots.firstOrNull().isNullOrEmpty()) {
                if (parkingSpots.map { it.uid }.contains(parkingSpotId)) {
                    filteredPlans.add(plan)
                    // Stops at the first matching pool so each plan is added once.
                    break
                }
            }
        }
    }

    return filteredPlans
}
