/*
 * Gives Koin two ways to build Colors: ColorsMockDefinition returns MockColors and
 * ColorsDefinition returns AppColors, both built without arguments and both ignoring the scope and
 * parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.MockColors
import bike.x.shared.resources.AppColors
import bike.x.shared.resources.Colors
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ColorsMockDefinition : (Scope, ParametersHolder) -> Colors {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Colors = MockColors()
}

internal object ColorsDefinition : (Scope, ParametersHolder) -> Colors {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Colors =
        AppColors()
}
