/*
 * Supplies TargetStrings to Koin; every call ignores its scope and parameters and returns a new
 * MockTargetStrings.
 */
package bike.x.shared.di

import bike.x.shared.mocks.MockTargetStrings
import bike.x.shared.util.TargetStrings
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TargetStringsDefinition : (Scope, ParametersHolder) -> TargetStrings {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TargetStrings = MockTargetStrings()
}
