/*
 * Offers two Koin factories for AxaLockService, one building AxaLockServiceMock and one
 * AxaLockServiceImpl, so the registering module picks the variant by choosing which object it
 * passes.
 */
package bike.x.shared.di

import bike.x.shared.mocks.AxaLockServiceMock
import bike.x.shared.service.AxaLockService
import bike.x.shared.service.AxaLockServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Neither factory reads its scope or parameters, and each call returns a fresh instance.
 */
internal object AxaLockServiceMockDefinition : (Scope, ParametersHolder) -> AxaLockService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AxaLockService = AxaLockServiceMock()
}

internal object AxaLockServiceDefinition : (Scope, ParametersHolder) -> AxaLockService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AxaLockService = AxaLockServiceImpl()
}
