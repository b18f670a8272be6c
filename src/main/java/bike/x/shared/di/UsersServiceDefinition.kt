/*
 * Supplies UsersService to Koin by creating a new UsersServiceImpl on each invocation. The scope
 * and parameters are not used.
 */
package bike.x.shared.di

import bike.x.shared.service.UsersService
import bike.x.shared.service.UsersServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UsersServiceDefinition : (Scope, ParametersHolder) -> UsersService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UsersService = UsersServiceImpl()
}
