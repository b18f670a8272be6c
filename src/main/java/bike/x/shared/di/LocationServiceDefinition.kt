package bike.x.shared.di

import bike.x.shared.mocks.LocationServiceMock
import bike.x.shared.service.LocationService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies LocationServiceMock, which takes none of the permission flags used by other
 * definitions.
 */
internal object LocationServiceDefinition : (Scope, ParametersHolder) -> LocationService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocationService = LocationServiceMock()
}
