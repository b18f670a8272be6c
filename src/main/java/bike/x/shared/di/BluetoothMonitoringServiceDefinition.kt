/*
 * Builds BluetoothMonitoringMock for Koin with a Bluetooth-granted flag fixed when the definition
 * is created, so every instance it makes starts from that same value.
 */
package bike.x.shared.di

import bike.x.shared.mocks.BluetoothMonitoringMock
import bike.x.shared.service.BluetoothMonitoringService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The flag is set once at module setup, and the parameters holder passed to invoke cannot change
 * it.
 */
internal class BluetoothMonitoringServiceDefinition(
    private val isBluetoothGranted: Boolean
) : (Scope, ParametersHolder) -> BluetoothMonitoringService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BluetoothMonitoringService =
        BluetoothMonitoringMock(isBluetoothGranted = isBluetoothGranted)
}
