/*
 * Split the common MonitoringService into distinct location and Bluetooth types, adding no
 * members.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.MonitoringService

interface LocationMonitoringService : MonitoringService

interface BluetoothMonitoringService : MonitoringService
