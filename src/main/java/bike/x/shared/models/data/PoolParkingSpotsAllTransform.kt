/*
 * Merges the parking spots of all given pools into one flat live list that updates whenever any
 * pool's spots change.
 */
package bike.x.shared.models.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

private class PoolParkingSpotsAllTransform {
    suspend operator fun invoke(
        collector: FlowCollector<List<ParkingSpot>>,
        pools: List<Pool>,
    ) {
        // Flattening keeps pool order, so the spots of earlier pools come first.
        val spotFlows = pools.map { it.parkingSpots }
        // All pools' parking spots merged into one list
        collector.emitAll(combine(spotFlows) { it.toList().flatten() })
    }
}
