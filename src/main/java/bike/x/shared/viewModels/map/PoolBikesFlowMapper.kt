/*
 * Builds parking spot markers from spots paired with their bike types. It gathers the pool id of
 * each spot that has a pool and opens one bike flow per pool. BikeCountFlow combines those flows
 * with the spot list, and the view model turns each spot and count list into markers, keeping only
 * the latest list's work running.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

class PoolBikesFlowMapper(private val viewModel: MapViewModel) {

    suspend operator fun invoke(
        collector: FlowCollector<Any>,
        list: List<ParkingSpotWithTransport>,
    ) {
        val poolIds = ArrayList<String>()
        // Spots without a pool are skipped by returning from the lambda early.
        list.forEach { pair ->
            poolIds += pair.first.data.pool?.id ?: return@forEach
        }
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

/**
 * A parking spot with the bike types it offers (null: every type).
 */
typealias ParkingSpotWithTransport = Pair<ParkingSpot, Set<BikeType>?>

private fun bikesSource(bikesFlows: Array<Flow<List<Bike>>>, list: List<ParkingSpotWithTransport>) = BikeCountFlow(bikesFlows, list)

private fun bikesTransform(viewModel: MapViewModel): suspend FlowCollector<List<ParkingSpotMarker>>.(List<Pair<ParkingSpot, Int>>) -> Unit =
    { viewModel.emitParkingSpotMarkers(this, it) }
