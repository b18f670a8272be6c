package bike.x.shared.di

import bike.x.shared.service.ReservationsService
import bike.x.shared.service.ReservationsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition that returns a fresh ReservationsServiceImpl and leaves the scope and parameters
 * untouched.
 */
internal object ReservationsServiceDefinition : Function2<Scope, ParametersHolder, ReservationsService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReservationsService = ReservationsServiceImpl()
}
