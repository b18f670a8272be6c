@file:OptIn(KoinInternalApi::class)

package bike.x.shared.viewModels.map

import bike.x.shared.service.UserAuthService
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves from the component's own scope if it has one, otherwise from the root scope.
internal fun KoinComponent.resolveUserAuthService(
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?,
): UserAuthService =
    (if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope).get<UserAuthService>(
        qualifier = qualifier,
        parameters = parameters,
    )
