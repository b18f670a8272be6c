// Stands in for Splendo's Kaluga (links): the query of a link decoded into a @Serializable class.
package com.splendo.kaluga.links

import android.net.Uri
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

class Links {

    /** The parameters of the query of [url] (after its last '?') decoded by name into T; null when the link has no query or does not fit T. */
    fun <T> handleIncomingLink(url: String, serializer: KSerializer<T>): T? {
        val query = url.substringAfterLast('?', "").takeIf { it.isNotEmpty() } ?: return null
        val parameters = Uri.Builder().encodedQuery(query).build().let { uri ->
            uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
        }
        return runCatching { serializer.deserialize(QueryDecoder(parameters)) }.getOrNull()
    }

    interface Builder {
        fun create(): Links
    }
}

class LinksBuilder : Links.Builder {
    override fun create() = Links()
}

private class QueryDecoder(private val parameters: Map<String, String>) : AbstractDecoder() {
    override val serializersModule: SerializersModule = EmptySerializersModule()
    private var index = 0
    private var value = ""

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        while (index < descriptor.elementsCount) {
            val name = descriptor.getElementName(index++)
            parameters[name]?.let { value = it; return index - 1 }
        }
        return CompositeDecoder.DECODE_DONE
    }

    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T = deserializer.deserialize(this)
    override fun decodeNotNullMark() = value != "null"
    override fun decodeString() = value
    override fun decodeBoolean() = value.toBooleanStrict()
    override fun decodeInt() = value.toInt()
    override fun decodeLong() = value.toLong()
    override fun decodeDouble() = value.toDouble()
    override fun decodeFloat() = value.toFloat()
    override fun decodeEnum(enumDescriptor: SerialDescriptor) = enumDescriptor.getElementIndex(value)
}
