/*
 * Binds the chat service interface and the chat service as two separate Koin singletons, each
 * built by its provider from the current scope on first request.
 */
package bike.x.domain.di

import bike.x.shared.service.ChatService
import bike.x.shared.service.ChatServiceInterface
import bike.x.shared.service.ChatServiceInterfaceProvider
import bike.x.shared.service.ChatServiceProvider
import org.koin.core.module.Module
import org.koin.dsl.module

object ChatModule {

    val module: Module =
        module {
            single<ChatServiceInterface> {
                ChatServiceInterfaceProvider.get(this)
            }

            single<ChatService> {
                ChatServiceProvider.get(this)
            }
        }
}
