/*
 * Supplies GeoParkingSpotService in two shapes: an internal function object that builds
 * GeoParkingSpotServiceMock and a public Definition lambda that builds GeoParkingSpotServiceImpl.
 */
package bike.x.shared.di

import bike.x.shared.mocks.GeoParkingSpotServiceMock
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.GeoParkingSpotServiceImpl
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GeoParkingSpotServiceMockDefinition : (Scope, ParametersHolder) -> GeoParkingSpotService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GeoParkingSpotService =
        GeoParkingSpotServiceMock()
}

/**
 * Unlike the internal object above, this lambda is a top-level public val, so code outside this
 * Kotlin module can register it; its Scope receiver goes unused.
 */
val GeoParkingSpotServiceDefinition: Definition<GeoParkingSpotService> = {
    GeoParkingSpotServiceImpl()
}
