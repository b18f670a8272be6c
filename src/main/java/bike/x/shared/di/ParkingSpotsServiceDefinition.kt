/*
 * Supplies ParkingSpotsService to Koin as ParkingSpotsServiceMock or ParkingSpotsServiceImpl; each
 * is built fresh per call from no arguments, ignoring the scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.ParkingSpotsServiceMock
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.ParkingSpotsServiceImpl
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ParkingSpotsServiceMockDefinition : (Scope, ParametersHolder) -> ParkingSpotsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ParkingSpotsService = ParkingSpotsServiceMock()
}

/**
 * Being a lambda rather than an object, this definition is a public value of Koin's Definition
 * type.
 */
val ParkingSpotsServiceDefinition: Definition<ParkingSpotsService> = {
    ParkingSpotsServiceImpl()
}
