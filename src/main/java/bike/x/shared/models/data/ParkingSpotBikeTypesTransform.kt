/*
 * Turns a list of parking spots into a live list that pairs each spot with the bike types
 * currently available there, as reported by the user's subscriptions service.
 */
package bike.x.shared.models.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

private class ParkingSpotBikeTypesTransform(private val user: User) {
    suspend operator fun invoke(
        collector: FlowCollector<List<Pair<ParkingSpot, Any?>>>,
        spots: List<ParkingSpot>,
    ) {
        // There is one flow per spot, in spot order, so zip lines each result up with its own
        // spot; combine waits until every flow has emitted once.
        val bikeTypeFlows = spots
            .map { spot -> user.subscriptionsService.availableBikeTypesAtParkingSpot(spot.uid) }
        // Each spot is paired with the bike types available there
        collector.emitAll(combine(bikeTypeFlows) { bikeTypes -> spots.zip(bikeTypes) })
    }
}
