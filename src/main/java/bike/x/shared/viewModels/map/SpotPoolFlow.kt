package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Pool
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * A null spot emits a single null; otherwise mirrors the pool found by the spot's pool reference.
 */
internal suspend fun FlowCollector<Pool?>.emitSpotPool(
    spot: ParkingSpot?,
    vm: MapViewModel,
) {
    val pool = spot?.let { reservedSpot -> vm.poolsService.poolByRef(reservedSpot.data.pool) }
    emitAll(pool ?: flowOf(null))
}
