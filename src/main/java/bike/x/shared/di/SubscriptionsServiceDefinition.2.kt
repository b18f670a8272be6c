package bike.x.shared.di

import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.SubscriptionsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Creates a new SubscriptionsServiceImpl on every invoke and ignores the scope and parameters.
 */
internal object SubscriptionsServiceDefinition : Function2<Scope, ParametersHolder, SubscriptionsService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionsService = SubscriptionsServiceImpl()
}
