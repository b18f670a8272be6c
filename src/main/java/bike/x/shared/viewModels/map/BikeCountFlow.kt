package bike.x.shared.viewModels.map

import bike.x.shared.models.data.Bike
import bike.x.shared.models.BikeType
import bike.x.shared.models.data.ParkingSpot

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

/**
 * Counts the bikes at each parking spot. Only bikes of the spot's allowed types
 * are counted; a null set allows every type.
 */
class BikeCountFlow(
    private val flowArray: Array<Flow<List<Bike>>>,
    private val parkingSpotsWithBikeTypes: List<Pair<ParkingSpot, Set<BikeType>?>>
) : Flow<List<Pair<ParkingSpot, Int>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<ParkingSpot, Int>>>) {
        // No list is emitted until every flow in flowArray has emitted at least once. After that,
        // a new bike list from any flow recounts every spot.
        collector.emitAll(combine(flowArray.toList()) {
            // A bike whose parkingSpotId matches no listed spot is left out of every count. A spot
            // with no matching bikes gets 0.
            it.toList().flatten().let { allBikes ->
                parkingSpotsWithBikeTypes.map { (parkingSpot, bikeTypes) ->
                    parkingSpot to allBikes
                        .filter { bikeTypes == null || it.type in bikeTypes }
                        .count { it.data.parkingSpot?.id == parkingSpot.uid }
                }
            }
        })
    }
}
