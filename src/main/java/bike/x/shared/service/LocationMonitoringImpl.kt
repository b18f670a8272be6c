/*
 * Exposes whether location is enabled as a flow taken from a Koin-provided location monitor.
 */
package bike.x.shared.service

import com.splendo.kaluga.location.LocationMonitor
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent

class LocationMonitoringImpl :
    LocationMonitoringService,
    KoinComponent {

    private val monitor by lazy { getKoin().get<LocationMonitor>() }
    /**
     * Reading the flow forces the lazy monitor at construction, and monitoring is started then.
     */
    override val isEnabled: Flow<Boolean> = monitor.isEnabled.also { monitor.startMonitoring() }
}
