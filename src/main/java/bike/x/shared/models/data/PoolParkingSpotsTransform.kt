/*
 * Gathers each pool's parking-spot flow into one flow of per-pool lists, where element i of each
 * emission is pool i's latest spots.
 */
package bike.x.shared.models.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

private class PoolParkingSpotsTransform {
    suspend operator fun invoke(
        collector: FlowCollector<List<List<ParkingSpot>>>,
        pools: List<Pool>,
    ) {
        val spotFlows = pools.map { it.parkingSpots }
        collector.emitAll(combine(spotFlows) { it.toList() })
    }
}
