/*
 * Koin definition binding LocationMonitoringService to a new LocationMonitoringImpl taking no
 * constructor arguments.
 */
package bike.x.shared.di

import bike.x.shared.service.LocationMonitoringImpl
import bike.x.shared.service.LocationMonitoringService
import org.koin.core.definition.Definition

val LocationMonitoringDefinition: Definition<LocationMonitoringService> = {
    LocationMonitoringImpl()
}
