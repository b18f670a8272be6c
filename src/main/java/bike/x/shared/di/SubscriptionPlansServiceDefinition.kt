/*
 * Supplies SubscriptionPlansService to Koin as SubscriptionPlansServiceMock or
 * SubscriptionPlansServiceImpl, each made by a no-argument constructor on every call.
 */
package bike.x.shared.di

import bike.x.shared.mocks.SubscriptionPlansServiceMock
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionPlansServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SubscriptionPlansServiceMockDefinition : (Scope, ParametersHolder) -> SubscriptionPlansService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionPlansService =
        SubscriptionPlansServiceMock()
}

/**
 * Because both objects are internal, only code in the same Kotlin module can register them.
 */
internal object SubscriptionPlansServiceDefinition : (Scope, ParametersHolder) -> SubscriptionPlansService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionPlansService = SubscriptionPlansServiceImpl()
}
