/*
 * Defers the Koin lookup of AppConfig until this function object is called; each call picks a
 * scope and resolves the instance there by type, qualifier and optional parameters.
 */
package bike.x.shared.models.data

import bike.x.shared.models.AppConfig
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
private class AppConfigInjection(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> AppConfig {
    override fun invoke(): AppConfig {
        // Scope-aware components resolve within their own scope, and any other component falls
        // back to the container's root scope.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(qualifier = qualifier, parameters = parameters)
    }
}
