package bike.x.shared.di

import bike.x.shared.mocks.PaymentConfigurationsServiceMock
import bike.x.shared.service.PaymentConfigurationsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Resolves PaymentConfigurationsService to its mock without any scope lookups or injection
 * parameters.
 */
internal object PaymentConfigurationsServiceDefinition : (Scope, ParametersHolder) -> PaymentConfigurationsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentConfigurationsService =
        PaymentConfigurationsServiceMock()
}
