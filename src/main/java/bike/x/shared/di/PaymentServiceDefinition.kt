/*
 * Supplies PaymentService to Koin as a new PaymentServiceImpl on each invocation, ignoring the
 * scope and any parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.PaymentService
import bike.x.shared.service.PaymentServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentServiceDefinition : (Scope, ParametersHolder) -> PaymentService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentService = PaymentServiceImpl()
}
