package bike.x.shared.di

import bike.x.shared.mocks.NetworkMonitoringMock
import bike.x.shared.service.NetworkMonitoring
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * NetworkMonitoring resolves to a mock that takes no constructor input.
 */
internal object NetworkMonitoringDefinition : (Scope, ParametersHolder) -> NetworkMonitoring {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NetworkMonitoring = NetworkMonitoringMock()
}
