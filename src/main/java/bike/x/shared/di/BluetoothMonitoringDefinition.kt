/*
 * Koin definition that answers requests for BluetoothMonitoringService with a new
 * BluetoothMonitoringImpl built without arguments.
 */
package bike.x.shared.di

import bike.x.shared.service.BluetoothMonitoringImpl
import bike.x.shared.service.BluetoothMonitoringService
import org.koin.core.definition.Definition

val BluetoothMonitoringDefinition: Definition<BluetoothMonitoringService> = {
    BluetoothMonitoringImpl()
}
