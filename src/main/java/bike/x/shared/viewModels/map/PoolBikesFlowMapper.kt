package bike.x.shared.viewModels.map

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

class PoolBikesFlowMapper(private val viewModel: MapViewModel) {

    suspend operator fun invoke(
        collector: FlowCollector<Any>,
        list: List<ParkingSpotWithTransport>,
    ) {
        val poolIds = ArrayList<String>()
        // Spots without a pool id are skipped.
        list.forEach { pair ->
            poolIds += pair.first.poolId ?: return@forEach
        }
        // Distinct ids give one bikesAtPool flow per pool, e.g. three spots in two pools make two
        // flows.
        val bikesFlows = poolIds
            .distinct()
            .map {
                viewModel.bikeService.bikesAtPool(it)
            }.toTypedArray()
        collector.emitAll(
            bikesSource(bikesFlows, list).transformLatest(bikesTransform(viewModel))
        )
    }
}
