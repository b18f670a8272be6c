package bike.x.shared.util

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolved lazily on first use: the component's own scope if it has one, else the Koin root scope.
 */
inline fun <reified T : Any> KoinComponent.safeInject(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null,
): Lazy<T> = lazy {
    if (this is KoinScopeComponent) scope.get<T>(qualifier, parameters) else getKoin().get<T>(qualifier, parameters)
}
