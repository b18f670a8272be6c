package bike.x.shared.mocks

import bike.x.shared.service.BluetoothMonitoringService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Reports Bluetooth as switched on exactly when isBluetoothGranted is true, and never changes.
 */
class BluetoothMonitoringMock(isBluetoothGranted: Boolean) : BluetoothMonitoringService {
    override val isEnabled: Flow<Boolean> = flowOf(isBluetoothGranted)
}
