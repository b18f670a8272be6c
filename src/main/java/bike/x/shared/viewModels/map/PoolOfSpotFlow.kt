/*
 * Mirrors the pool that the spot's pool reference points to, found through the view model's pools
 * service; a null spot emits one null.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Pool
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Pool?>.emitPoolOfSpot(
    spot: ParkingSpot?,
    vm: MapViewModel,
) {
    val poolFlow = spot?.let { vm.poolsService.poolByRef(it.data.pool) }
    emitAll(poolFlow ?: flowOf(null))
}
