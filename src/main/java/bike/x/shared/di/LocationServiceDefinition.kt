/*
 * Supplies LocationService to Koin as LocationServiceMock, which needs no inputs, or as
 * LocationServiceImpl, which pulls a LocationPermission from the scope it is resolved in.
 */
package bike.x.shared.di

import bike.x.shared.mocks.LocationServiceMock
import bike.x.shared.service.LocationService
import bike.x.shared.service.LocationServiceImpl
import com.splendo.kaluga.permissions.location.LocationPermission
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocationServiceMockDefinition : (Scope, ParametersHolder) -> LocationService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocationService = LocationServiceMock()
}

/**
 * get resolves on the Scope receiver, so a LocationPermission definition must be reachable from
 * that scope; if none is, Koin throws when this service is created.
 */
val LocationServiceDefinition: Definition<LocationService> = {
    LocationServiceImpl(get<LocationPermission>())
}
