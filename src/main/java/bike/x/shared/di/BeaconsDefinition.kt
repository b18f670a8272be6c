/*
 * Builds Beacons from the scope's BluetoothService, so that service must also be registered.
 */
package bike.x.shared.di

import com.splendo.kaluga.bluetooth.BluetoothService
import com.splendo.kaluga.bluetooth.beacons.Beacons
import org.koin.core.definition.Definition

val BeaconsDefinition: Definition<Beacons> = {
    Beacons(get<BluetoothService>(), 60000L)
}
