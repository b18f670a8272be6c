package bike.x.shared.di

import bike.x.shared.mocks.UserAuthServiceMock
import bike.x.shared.service.UserAuthService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Login state is fixed when the definition is built and passed unchanged to every mock.
 */
internal class UserAuthServiceDefinition(
    private val isLoggedIn: Boolean
) : (Scope, ParametersHolder) -> UserAuthService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserAuthService = UserAuthServiceMock(isLoggedIn)
}
