package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

/** Combines the latest parking spot of every flow into one list. */
class ParkingSpotsFlow(
    private val flowArray: Array<Flow<ParkingSpot?>>,
) : Flow<List<ParkingSpot?>> {
    override suspend fun collect(collector: FlowCollector<List<ParkingSpot?>>) {
        // Nothing is emitted until each flow has produced a value. List positions match flowArray,
        // and null spots stay null.
        collector.emitAll(combine(flowArray.toList()) { it.toList() })
    }
}
