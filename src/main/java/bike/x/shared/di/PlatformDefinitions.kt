/*
 * Implementations supply the CoroutineContext for Firestore work, read from a Koin Scope.
 */
package bike.x.shared.di

import kotlin.coroutines.CoroutineContext
import org.koin.core.scope.Scope

interface PlatformDefinitions {
    val Scope.firestoreCoroutineContext: CoroutineContext
}
