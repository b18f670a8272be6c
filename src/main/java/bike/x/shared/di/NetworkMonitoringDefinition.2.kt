package bike.x.shared.di

import bike.x.shared.service.NetworkMonitorRepo
import bike.x.shared.service.NetworkMonitoring
import org.koin.core.definition.Definition

/**
 * Bound as NetworkMonitoring, so lookups for NetworkMonitorRepo itself won't match this
 * definition.
 */
val NetworkMonitoringDefinition: Definition<NetworkMonitoring> = {
    NetworkMonitorRepo()
}
