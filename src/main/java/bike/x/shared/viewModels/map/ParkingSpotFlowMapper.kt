/*
 * Forwards the flow of the parking spot with the given id from the parking spot service into the
 * caller's collector; a null id yields a single null.
 */
package bike.x.shared.viewModels.map

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class ParkingSpotFlowMapper(private val viewModel: MapViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, id: String?) {
        collector.emitAll(
            id?.let {
                viewModel.parkingSpotsService.parkingSpot(it)
            } ?: flowOf(null)
        )
    }
}
