package bike.x.shared.di

import bike.x.shared.resources.Images
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Returns a new Images.FallbackImage on each call; the parameters are not read.
 */
internal object FallbackImageDefinition : (Scope, ParametersHolder) -> Images.FallbackImage {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = Images.FallbackImage()
}
