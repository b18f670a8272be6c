/*
 * Supplies AxaLockKeySessionService to Koin: each invocation ignores scope and parameters and
 * builds a new AxaLockKeySessionInMemory, so no session state carries over between calls.
 */
package bike.x.shared.di

import bike.x.shared.service.AxaLockKeySessionInMemory
import bike.x.shared.service.AxaLockKeySessionService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AxaLockKeySessionServiceDefinition : (Scope, ParametersHolder) -> AxaLockKeySessionService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AxaLockKeySessionService = AxaLockKeySessionInMemory()
}
