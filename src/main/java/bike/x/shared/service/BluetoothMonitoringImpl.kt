/*
 * Exposes the Bluetooth enabled state as a flow and starts the injected monitor as soon as an
 * instance is created.
 */
package bike.x.shared.service

import com.splendo.kaluga.bluetooth.BluetoothMonitor
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BluetoothMonitoringImpl : BluetoothMonitoringService, KoinComponent {

    private val monitor: BluetoothMonitor by inject()

    override val isEnabled: Flow<Boolean> = monitor.isEnabled

    init {
        monitor.startMonitoring()
    }
}
