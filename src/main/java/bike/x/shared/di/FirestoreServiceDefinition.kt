/*
 * Creates FirestoreService for Koin, passing it the CoroutineContext registered under the
 * FIRESTORE_COROUTINE_CONTEXT qualifier.
 */
package bike.x.shared.di

import bike.x.shared.service.FirestoreService
import kotlin.coroutines.CoroutineContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FirestoreServiceDefinition : (Scope, ParametersHolder) -> FirestoreService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FirestoreService =
        FirestoreService(scope.get<CoroutineContext>(qualifier = FIRESTORE_COROUTINE_CONTEXT))
}
