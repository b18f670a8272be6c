/*
 * Contract for a service that is started in a caller's coroutine scope and later stopped, exposing
 * parking-spot state as flows.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface GeoParkingSpotService {
    val firstInRangeParkingSpot: Flow<ParkingSpot?> 
    fun isInside(parkingSpotId: String): Flow<Boolean>
    suspend fun start(coroutineScope: CoroutineScope)
    suspend fun stop()
}
