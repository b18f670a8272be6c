/*
 * Supplies PaymentConfigurationsService to Koin through two internal objects, one building
 * PaymentConfigurationsServiceMock and one PaymentConfigurationsServiceImpl; neither reads the
 * scope or the parameters it receives.
 */
package bike.x.shared.di

import bike.x.shared.mocks.PaymentConfigurationsServiceMock
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PaymentConfigurationsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentConfigurationsServiceMockDefinition : (Scope, ParametersHolder) -> PaymentConfigurationsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentConfigurationsService =
        PaymentConfigurationsServiceMock()
}

/**
 * Both objects implement the same function type, so either can be handed to the same Koin
 * registration call.
 */
internal object PaymentConfigurationsServiceDefinition : (Scope, ParametersHolder) -> PaymentConfigurationsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentConfigurationsService = PaymentConfigurationsServiceImpl()
}
