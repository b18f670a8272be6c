package bike.x.shared.di

import bike.x.shared.resources.Images
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Returns a new Images.Danger on each call; the parameters are not read.
 */
internal object DangerImageDefinition : Function2<Scope, ParametersHolder, Images.Danger> {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = Images.Danger()
}
