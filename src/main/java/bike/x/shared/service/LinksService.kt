package bike.x.shared.service

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

interface LinksService {
    /**
     * Null when the url does not hold a [T].
     */
    fun <T> handleDeepLinkResult(url: String, serializer: KSerializer<T>): T?
}

inline fun <reified T> LinksService.handleDeepLinkResult(url: String): T? = handleDeepLinkResult(url, serializer<T>())
