/*
 * Turns incoming deep-link URLs into typed values by delegating to a Kaluga links provider, built
 * once at construction from an injected Links.Builder.
 */
package bike.x.shared.service

import com.splendo.kaluga.links.Links

import kotlinx.serialization.KSerializer

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DefaultLinksService : LinksService, KoinComponent {

    private val linkBuilder by inject<Links.Builder>()
    private val linksProvider = linkBuilder.create()

    override fun <T> handleDeepLinkResult(url: String, serializer: KSerializer<T>): T? {
        return linksProvider.handleIncomingLink(url, serializer)
    }
}
