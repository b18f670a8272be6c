/*
 * Forwards the pool referenced by a parking spot's data, as looked up through the pools service,
 * into the caller's collector; a null spot yields a single null.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class PoolFlowMapper(private val viewModel: MapViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, spot: ParkingSpot?) {
        collector.emitAll(
            spot?.let {
                viewModel.poolsService.poolByRef(it.data.pool)
            } ?: flowOf(
                null
            )
        )
    }
}
