/*
 * Supplies UserAuthService to Koin; the mock definition fixes a logged-in flag when it is
 * constructed and passes it to each UserAuthServiceMock, while UserAuthServiceDefinition builds
 * UserAuthServiceImpl with no inputs.
 */
package bike.x.shared.di

import bike.x.shared.mocks.UserAuthServiceMock
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.UserAuthServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * For example, UserAuthServiceMockDefinition(true) makes every mock it builds receive true as its
 * constructor argument.
 */
internal class UserAuthServiceMockDefinition(
    private val isLoggedIn: Boolean
) : (Scope, ParametersHolder) -> UserAuthService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserAuthService = UserAuthServiceMock(isLoggedIn)
}

internal object UserAuthServiceDefinition : (Scope, ParametersHolder) -> UserAuthService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserAuthService = UserAuthServiceImpl()
}
