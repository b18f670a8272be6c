package bike.x.shared.di

import bike.x.shared.mocks.GeoParkingSpotServiceMock
import bike.x.shared.service.GeoParkingSpotService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition for GeoParkingSpotService; any parameters given to the injection call are ignored
 * here.
 */
internal object GeoParkingSpotServiceDefinition : (Scope, ParametersHolder) -> GeoParkingSpotService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GeoParkingSpotService =
        GeoParkingSpotServiceMock()
}
