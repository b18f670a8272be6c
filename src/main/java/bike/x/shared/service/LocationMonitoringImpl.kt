package bike.x.shared.service

import com.splendo.kaluga.location.LocationMonitor
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent

class LocationMonitoringImpl :
    LocationMonitoringService,
    KoinComponent {

    private val monitorLazy = lazy { getKoin().get<LocationMonitor>() }
    private val monitor by monitorLazy
    /**
     * Resolving the monitor here starts monitoring once, when this service is constructed.
     */
    private val enabledFlow = monitor.isEnabled.also { monitor.startMonitoring() }
    override val isEnabled: Flow<Boolean> = enabledFlow
}
