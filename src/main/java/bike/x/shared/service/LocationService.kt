/*
 * Declares a location source: a state flow of the latest location, a known-location lookup, and
 * scoped start and stop.
 */
package bike.x.shared.service

import com.splendo.kaluga.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface LocationService {

    val currentLocation: StateFlow<Location?>

    suspend fun getKnownLocationOrNull(): Flow<Location.KnownLocation?>

    fun start(scope: CoroutineScope)

    fun stop()
}
