/*
 * Supplies NetworkMonitoring to Koin; the internal object returns NetworkMonitoringMock, while the
 * public Definition builds NetworkMonitorRepo, whose class name differs from the interface it is
 * typed as.
 */
package bike.x.shared.di

import bike.x.shared.mocks.NetworkMonitoringMock
import bike.x.shared.service.NetworkMonitorRepo
import bike.x.shared.service.NetworkMonitoring
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NetworkMonitoringMockDefinition : (Scope, ParametersHolder) -> NetworkMonitoring {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NetworkMonitoring = NetworkMonitoringMock()
}

/**
 * Declaring the value as Definition<NetworkMonitoring> makes the lambda's result the interface
 * type rather than NetworkMonitorRepo.
 */
val NetworkMonitoringDefinition: Definition<NetworkMonitoring> = {
    NetworkMonitorRepo()
}
