/*
 * Turns journeys into a stream of their start parking spots: each journey's start spot reference
 * becomes one lookup flow, and these flows, in journey order, go to ParkingSpotsFlow, whose output
 * is forwarded into the caller's collector.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class JourneyParkingSpotsFlowMapper(private val viewModel: MapViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, journeys: List<Journey>) {
        val flows = mutableListOf<Flow<ParkingSpot?>>()
        journeys.forEach {
            flows += viewModel.parkingSpotsService.parkingSpotByRef(
                it.startParkingSpot
            )
        }
        // With no journeys, one empty list is emitted rather than building ParkingSpotsFlow from
        // zero sources.
        val flow = if (flows.isEmpty()) {
            flowOf<List<ParkingSpot?>>(emptyList())
        } else {
            ParkingSpotsFlow(flows.toTypedArray())
        }
        collector.emitAll(flow)
    }
}
