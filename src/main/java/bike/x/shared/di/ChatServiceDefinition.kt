/*
 * Supplies ChatService to Koin; each call ignores its scope and parameters and returns a new
 * ChatServiceMock.
 */
package bike.x.shared.di

import bike.x.shared.mocks.ChatServiceMock
import bike.x.shared.service.ChatService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatServiceDefinition : (Scope, ParametersHolder) -> ChatService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatService = ChatServiceMock()
}
