/*
 * Exposes target colors as one Koin singleton, built from the scope by its provider.
 */
package bike.x.domain.di

import bike.x.shared.util.TargetColors
import bike.x.shared.util.TargetColorsProvider
import org.koin.core.module.Module
import org.koin.dsl.module

object TargetColorsModule {

    val module: Module =
        module {
            single<TargetColors> { TargetColorsProvider.get(this) }
        }
}
