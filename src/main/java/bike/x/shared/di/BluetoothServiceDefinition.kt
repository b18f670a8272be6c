/*
 * Builds the Kaluga BluetoothService for Koin from a BluetoothBuilder resolved in the same scope.
 */
package bike.x.shared.di

import com.splendo.kaluga.bluetooth.BluetoothBuilder
import com.splendo.kaluga.bluetooth.BluetoothService
import com.splendo.kaluga.bluetooth.device.ConnectionSettings
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BluetoothServiceDefinition : (Scope, ParametersHolder) -> BluetoothService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BluetoothService {
        // A BluetoothBuilder must be registered in this scope, otherwise Koin's get throws here.
        val builder = scope.get<BluetoothBuilder>()
        // ReconnectionSettings.Never means a dropped device connection is not re-established
        // automatically by the service.
        return builder.create(
            ConnectionSettings(
                ConnectionSettings.ReconnectionSettings.Never
            ),
            false
        )
    }
}
