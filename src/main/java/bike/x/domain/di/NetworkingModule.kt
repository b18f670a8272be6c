/*
 * Registers the user authentication service implementation as a single Koin instance created by
 * its provider.
 */
package bike.x.domain.di

import bike.x.shared.service.UserAuthServiceImpl
import bike.x.shared.service.UserAuthServiceImplProvider
import org.koin.core.module.Module
import org.koin.dsl.module

object NetworkingModule {

    val module: Module =
        module {
            single<UserAuthServiceImpl> { UserAuthServiceImplProvider.get(this) }
        }
}
