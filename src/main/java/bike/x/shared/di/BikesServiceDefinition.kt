package bike.x.shared.di

import bike.x.shared.mocks.BikesServiceMock
import bike.x.shared.service.BikesService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Always supplies BikesServiceMock; parameters passed at injection time are ignored.
 */
internal object BikesServiceDefinition : (Scope, ParametersHolder) -> BikesService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BikesService = BikesServiceMock()
}
