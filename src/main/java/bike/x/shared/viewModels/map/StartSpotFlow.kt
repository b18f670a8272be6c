/*
 * Mirrors the parking spot where the journey started, found by reference through the view model's
 * parking spots service; a null journey emits one null.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<ParkingSpot?>.emitStartSpot(
    spotJourney: Journey?,
    vm: MapViewModel,
) {
    val spot = spotJourney?.let { journey -> vm.parkingSpotsService.parkingSpotByRef(journey.startParkingSpot) }
    emitAll(spot ?: flowOf(null))
}
