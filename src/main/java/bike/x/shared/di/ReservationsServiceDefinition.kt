/*
 * Supplies ReservationsService to Koin through two internal objects of the same function type, one
 * building ReservationsServiceMock and one ReservationsServiceImpl, each returning a new instance
 * per call.
 */
package bike.x.shared.di

import bike.x.shared.mocks.ReservationsServiceMock
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.ReservationsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ReservationsServiceMockDefinition : (Scope, ParametersHolder) -> ReservationsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReservationsService = ReservationsServiceMock()
}

/**
 * The scope and parameters are accepted only to fit Koin's definition shape; nothing here reads
 * them.
 */
internal object ReservationsServiceDefinition : (Scope, ParametersHolder) -> ReservationsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReservationsService = ReservationsServiceImpl()
}
