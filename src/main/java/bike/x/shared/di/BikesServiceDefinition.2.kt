package bike.x.shared.di

import bike.x.shared.service.BikesService
import bike.x.shared.service.BikesServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds a new BikesServiceImpl on each call without consulting the scope or parameters.
 */
internal object BikesServiceDefinition : Function2<Scope, ParametersHolder, BikesService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BikesService = BikesServiceImpl()
}
