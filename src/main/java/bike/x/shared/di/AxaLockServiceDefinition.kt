package bike.x.shared.di

import bike.x.shared.mocks.AxaLockServiceMock
import bike.x.shared.service.AxaLockService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition for AxaLockService; each invoke builds a fresh mock, ignoring scope and parameters.
 */
internal object AxaLockServiceDefinition : (Scope, ParametersHolder) -> AxaLockService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AxaLockService = AxaLockServiceMock()
}
