package bike.x.shared.di

import bike.x.shared.service.PermissionsService
import bike.x.shared.service.PermissionsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Creates a new PermissionsServiceImpl every time it runs; the scope and parameters go unused.
 */
internal object PermissionsServiceDefinition : Function2<Scope, ParametersHolder, PermissionsService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PermissionsService = PermissionsServiceImpl()
}
