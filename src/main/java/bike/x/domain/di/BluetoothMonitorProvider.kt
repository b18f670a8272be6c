/*
 * Builds a new Kaluga BluetoothMonitor with default builder settings on each call.
 */
package bike.x.domain.di

import com.splendo.kaluga.bluetooth.BluetoothMonitor
import org.koin.core.scope.Scope

object BluetoothMonitorProvider {
    fun get(scope: Scope): BluetoothMonitor = BluetoothMonitor.Builder().create()
}
