/*
 * Supplies TargetColors to Koin; every call ignores its scope and parameters and returns a new
 * MockTargetColors.
 */
package bike.x.shared.di

import bike.x.shared.mocks.MockTargetColors
import bike.x.shared.util.TargetColors
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TargetColorsDefinition : (Scope, ParametersHolder) -> TargetColors {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TargetColors = MockTargetColors()
}
