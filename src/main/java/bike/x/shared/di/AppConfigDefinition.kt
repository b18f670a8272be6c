/*
 * Supplies AppConfig to Koin; each call ignores its scope and parameters and constructs a new
 * AppConfigMock.
 */
package bike.x.shared.di

import bike.x.shared.mocks.AppConfigMock
import bike.x.shared.models.AppConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppConfigDefinition : (Scope, ParametersHolder) -> AppConfig {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AppConfig = AppConfigMock()
}
