/*
 * Supplies PoolsService to Koin as PoolsServiceMock or PoolsServiceImpl; both are created with no
 * arguments on every call and ignore the scope and parameters given.
 */
package bike.x.shared.di

import bike.x.shared.mocks.PoolsServiceMock
import bike.x.shared.service.PoolsService
import bike.x.shared.service.PoolsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PoolsServiceMockDefinition : (Scope, ParametersHolder) -> PoolsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PoolsService = PoolsServiceMock()
}

internal object PoolsServiceDefinition : (Scope, ParametersHolder) -> PoolsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PoolsService = PoolsServiceImpl()
}
