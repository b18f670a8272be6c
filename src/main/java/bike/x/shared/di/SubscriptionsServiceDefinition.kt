/*
 * Supplies SubscriptionsService to Koin; the mock definition fetches a dependency registered under
 * the qualifier "SubscriptionsSymbol" from the given scope and hands it to
 * SubscriptionsServiceMock, while the Impl definition needs no inputs.
 */
package bike.x.shared.di

import bike.x.shared.mocks.SubscriptionsServiceMock
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.SubscriptionsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SubscriptionsServiceMockDefinition : (Scope, ParametersHolder) -> SubscriptionsService {
    /**
     * The fetched type is inferred from the SubscriptionsServiceMock constructor, and the
     * qualifier string must match its registration exactly, or Koin throws while resolving.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionsService =
        SubscriptionsServiceMock(scope.get(named("SubscriptionsSymbol")))
}

internal object SubscriptionsServiceDefinition : (Scope, ParametersHolder) -> SubscriptionsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionsService = SubscriptionsServiceImpl()
}
