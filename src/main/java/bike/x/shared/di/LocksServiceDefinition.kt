package bike.x.shared.di

import bike.x.shared.mocks.LocksServiceMock
import bike.x.shared.service.LocksService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each invoke returns a new LocksServiceMock; nothing is read from scope.
 */
internal object LocksServiceDefinition : (Scope, ParametersHolder) -> LocksService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocksService = LocksServiceMock()
}
