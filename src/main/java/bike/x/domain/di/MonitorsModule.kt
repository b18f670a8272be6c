/*
 * Supplies one shared Bluetooth monitor and one location monitor through Koin, each created by its
 * provider on first request.
 */
package bike.x.domain.di

import com.splendo.kaluga.bluetooth.BluetoothMonitor
import com.splendo.kaluga.location.LocationMonitor
import org.koin.core.module.Module
import org.koin.dsl.module

object MonitorsModule {

    val module: Module =
        module {
            single<BluetoothMonitor> { BluetoothMonitorProvider.get(this) }
            single<LocationMonitor> { LocationMonitorProvider.get(this) }
        }
}
