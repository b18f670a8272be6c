/*
 * Supplies LocksService to Koin as either LocksServiceMock or LocksServiceImpl; both are built
 * with no arguments, and the Impl variant is exposed as a public Definition value.
 */
package bike.x.shared.di

import bike.x.shared.mocks.LocksServiceMock
import bike.x.shared.service.LocksService
import bike.x.shared.service.LocksServiceImpl
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocksServiceMockDefinition : (Scope, ParametersHolder) -> LocksService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocksService = LocksServiceMock()
}

val LocksServiceDefinition: Definition<LocksService> = {
    LocksServiceImpl()
}
