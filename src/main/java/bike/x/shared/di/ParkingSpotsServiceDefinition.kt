package bike.x.shared.di

import bike.x.shared.mocks.ParkingSpotsServiceMock
import bike.x.shared.service.ParkingSpotsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds ParkingSpotsServiceMock with no arguments, so it depends on nothing else in scope.
 */
internal object ParkingSpotsServiceDefinition : (Scope, ParametersHolder) -> ParkingSpotsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ParkingSpotsService = ParkingSpotsServiceMock()
}
