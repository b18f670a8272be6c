/*
 * Provides BikesService to Koin either as BikesServiceMock or as BikesServiceImpl; the two objects
 * differ only in the class they construct with no arguments.
 */
package bike.x.shared.di

import bike.x.shared.mocks.BikesServiceMock
import bike.x.shared.service.BikesService
import bike.x.shared.service.BikesServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BikesServiceMockDefinition : (Scope, ParametersHolder) -> BikesService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BikesService = BikesServiceMock()
}

/**
 * The (Scope, ParametersHolder) function type fits Koin's Definition, since Kotlin lets a receiver
 * type stand as the first parameter.
 */
internal object BikesServiceDefinition : (Scope, ParametersHolder) -> BikesService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BikesService = BikesServiceImpl()
}
