/*
 * Registers the app variant and configuration as Koin singletons, each created once when first
 * requested.
 */
package bike.x.domain.di

import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppConfigProvider
import bike.x.shared.models.AppVariant
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModule {

    val module: Module =
        module {
            single<AppVariant> { AppVariant.get("bike.x.goingeasylock") }
            // Passes the Koin scope so the provider can resolve other definitions.
            single<AppConfig> { AppConfigProvider.get(this) }
        }
}
