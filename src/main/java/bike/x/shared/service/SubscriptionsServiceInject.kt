/*
 * Resolves SubscriptionsService from Koin, preferring the caller's own scope when it is a
 * KoinScopeComponent and falling back to the root scope.
 */
package bike.x.shared.service

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
internal fun KoinComponent.injectSubscriptionsService(
    qualifier: Qualifier?,
    parameters: (() ->ParametersHolder)?
): SubscriptionsService {
    val scope = if (this is KoinScopeComponent) {
        this.scope
    } else {
        getKoin().scopeRegistry.rootScope
    }
    // Qualifier and parameters pass through unchanged, and either may be null.
    return scope.get<SubscriptionsService>(qualifier, parameters)
}
