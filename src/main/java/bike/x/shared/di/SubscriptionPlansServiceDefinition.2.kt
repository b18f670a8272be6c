package bike.x.shared.di

import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionPlansServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each call constructs a new SubscriptionPlansServiceImpl without consulting the scope or
 * parameters.
 */
internal object SubscriptionPlansServiceDefinition : Function2<Scope, ParametersHolder, SubscriptionPlansService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionPlansService = SubscriptionPlansServiceImpl()
}
