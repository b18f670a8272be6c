package bike.x.shared.interfaces

import kotlinx.coroutines.flow.Flow

/**
 * Reports whether a system service (location, Bluetooth) is switched on.
 */
interface MonitoringService {
    val isEnabled: Flow<Boolean>
}
