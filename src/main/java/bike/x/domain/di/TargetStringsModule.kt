/*
 * Exposes target strings as one Koin singleton, built from the scope by its provider.
 */
package bike.x.domain.di

import bike.x.shared.util.TargetStrings
import bike.x.shared.util.TargetStringsProvider
import org.koin.core.module.Module
import org.koin.dsl.module

object TargetStringsModule {

    val module: Module =
        module {
            single<TargetStrings> { TargetStringsProvider.get(this) }
        }
}
