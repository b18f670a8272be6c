/*
 * Reports the ids of the beacons found nearby, and whether monitoring for them runs between start
 * and stop.
 */
package bike.x.shared.service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface BeaconsService {
    val foundBeacons: Flow<List<String>>
    suspend fun isMonitoring(): StateFlow<Boolean>
    fun start()
    fun stop()
}
