package bike.x.shared.di

import bike.x.shared.mocks.PoolsServiceMock
import bike.x.shared.service.PoolsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies a parameterless PoolsServiceMock; injection parameters are discarded.
 */
internal object PoolsServiceDefinition : (Scope, ParametersHolder) -> PoolsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PoolsService = PoolsServiceMock()
}
