// Stands in for GitLive's firebase-common (Splendo fork): the Firebase entry object and the kotlinx.serialization encoder/decoder between @Serializable values and Firestore's plain maps and lists.
package dev.gitlive.firebase

import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.serializer

object Firebase

/** Encodes [value] to Firestore's form: classes and maps become `Map<String, Any?>`, collections lists, enums their serial names. */
fun <T> encode(strategy: SerializationStrategy<T>, value: T, shouldEncodeElementDefault: Boolean): Any? =
    FirebaseEncoder(shouldEncodeElementDefault).apply { encodeSerializableValue(strategy, value) }.value

/** Decodes a value read from Firestore; unknown keys are ignored and missing keys take their defaults. */
fun <T> decode(strategy: DeserializationStrategy<T>, value: Any?): T =
    FirebaseDecoder(value).decodeSerializableValue(strategy)

data class ValueWithSerializer<T>(val value: T, val serializer: SerializationStrategy<T>)

@OptIn(InternalSerializationApi::class)
@Suppress("UNCHECKED_CAST")
fun <T : Any> T.firebaseSerializer(): SerializationStrategy<T> = runCatching<SerializationStrategy<*>> { this::class.serializer() }.getOrElse {
    when (this) {
        is Map<*, *> -> FirebaseMapSerializer()
        is List<*>, is Set<*> -> FirebaseListSerializer()
        else -> throw it
    }
} as SerializationStrategy<T>

/** A value of a field pair: kept as it is when Firestore stores it natively (sentinels, null), else encoded. */
internal fun encodeValue(value: Any?, shouldEncodeElementDefault: Boolean): Any? = when (value) {
    null, is Timestamp.ServerTimestamp, is FieldValue -> value
    else -> encode(value.firebaseSerializer(), value, shouldEncodeElementDefault)
}

/**
 * Unlike GitLive's list serializer, which is a KSerializer that also decodes, this class only
 * encodes. It has no deserialize, so a stored list cannot be read back through it.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
class FirebaseListSerializer : SerializationStrategy<Iterable<Any?>> {
    override val descriptor = buildSerialDescriptor("FirebaseListSerializer", StructureKind.LIST)
    override fun serialize(encoder: Encoder, value: Iterable<Any?>) {
        val firebaseEncoder = encoder as FirebaseEncoder
        firebaseEncoder.value = value.map { encodeValue(it, firebaseEncoder.shouldEncodeElementDefault) }
    }
}

/**
 * Unlike GitLive's map serializer, which is a KSerializer that also decodes, this class only
 * encodes. It has no deserialize, so a stored map cannot be read back through it.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
class FirebaseMapSerializer : SerializationStrategy<Map<*, *>> {
    override val descriptor = buildSerialDescriptor("FirebaseMapSerializer", StructureKind.MAP)
    override fun serialize(encoder: Encoder, value: Map<*, *>) {
        val firebaseEncoder = encoder as FirebaseEncoder
        firebaseEncoder.value = value.entries.associate { (key, element) ->
            key.toString() to encodeValue(element, firebaseEncoder.shouldEncodeElementDefault)
        }
    }
}

/** Builds the encoded form in [value]; Timestamp, GeoPoint and DocumentReference serializers put themselves there as they are. */
@OptIn(ExperimentalSerializationApi::class)
class FirebaseEncoder(
    internal val shouldEncodeElementDefault: Boolean,
    private val onValue: (Any?) -> Unit = {},
) : Encoder {
    var value: Any? = null
        set(value) { field = value; onValue(value) }
    override val serializersModule = EmptySerializersModule()

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder =
        FirebaseCompositeEncoder(shouldEncodeElementDefault, descriptor).also { value = it.result }

    override fun encodeBoolean(value: Boolean) { this.value = value }
    override fun encodeByte(value: Byte) { this.value = value }
    override fun encodeChar(value: Char) { this.value = value.toString() }
    override fun encodeDouble(value: Double) { this.value = value }
    override fun encodeFloat(value: Float) { this.value = value }
    override fun encodeInt(value: Int) { this.value = value }
    override fun encodeLong(value: Long) { this.value = value }
    override fun encodeShort(value: Short) { this.value = value }
    override fun encodeString(value: String) { this.value = value }
    override fun encodeNull() { value = null }
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) { value = enumDescriptor.getElementName(index) }
    override fun encodeInline(descriptor: SerialDescriptor): Encoder = this
}

@OptIn(ExperimentalSerializationApi::class)
private class FirebaseCompositeEncoder(
    private val shouldEncodeElementDefault: Boolean,
    private val descriptor: SerialDescriptor,
) : CompositeEncoder {
    private val isList = descriptor.kind == StructureKind.LIST
    private val isMap = descriptor.kind == StructureKind.MAP
    private val list = mutableListOf<Any?>()
    private val map = linkedMapOf<String, Any?>()
    private var mapKey: String? = null
    val result: Any get() = if (isList) list else map
    override val serializersModule = EmptySerializersModule()

    private fun put(index: Int, value: Any?) {
        when {
            isList -> list.add(value)
            isMap && index % 2 == 0 -> mapKey = value.toString()
            isMap -> map[mapKey!!] = value
            else -> map[descriptor.getElementName(index)] = value
        }
    }

    override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int) = shouldEncodeElementDefault
    override fun endStructure(descriptor: SerialDescriptor) = Unit
    override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) = put(index, value)
    override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) = put(index, value)
    override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) = put(index, value.toString())
    override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) = put(index, value)
    override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) = put(index, value)
    override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) = put(index, value)
    override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) = put(index, value)
    override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) = put(index, value)
    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) = put(index, value)
    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder =
        FirebaseEncoder(shouldEncodeElementDefault) { put(index, it) }

    override fun <T> encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T) =
        put(index, encode(serializer, value, shouldEncodeElementDefault))

    override fun <T : Any> encodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T?) =
        put(index, value?.let { encode(serializer, it, shouldEncodeElementDefault) })
}

/** Reads a stored value (map, list, primitive or a native Firestore value) back through a deserializer. */
@OptIn(ExperimentalSerializationApi::class)
internal class FirebaseDecoder(val value: Any?) : Decoder {
    override val serializersModule = EmptySerializersModule()

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder = when (descriptor.kind) {
        StructureKind.LIST -> FirebaseCompositeDecoder(descriptor, (value as Iterable<*>).toList(), null)
        StructureKind.MAP -> (value as Map<*, *>).let { map ->
            FirebaseCompositeDecoder(descriptor, map.entries.flatMap { listOf(it.key, it.value) }, null)
        }
        StructureKind.CLASS, StructureKind.OBJECT, is PolymorphicKind -> FirebaseCompositeDecoder(descriptor, null, value as Map<*, *>)
        else -> throw IllegalStateException("Cannot decode ${descriptor.serialName} from $value")
    }

    override fun decodeBoolean() = value as Boolean
    override fun decodeByte() = (value as Number).toByte()
    override fun decodeChar() = (value as String).single()
    override fun decodeDouble() = (value as Number).toDouble()
    override fun decodeFloat() = (value as Number).toFloat()
    override fun decodeInt() = (value as Number).toInt()
    override fun decodeLong() = (value as Number).toLong()
    override fun decodeShort() = (value as Number).toShort()
    override fun decodeString() = value as String
    override fun decodeNotNullMark() = value != null
    override fun decodeNull(): Nothing? = null
    override fun decodeInline(descriptor: SerialDescriptor): Decoder = this
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int =
        enumDescriptor.getElementIndex(value as String).also {
            if (it == CompositeDecoder.UNKNOWN_NAME) throw IllegalArgumentException("$value is not a value of ${enumDescriptor.serialName}")
        }
}

/** Elements of a list or map ([elements]) or of a class ([fields]: unknown keys are skipped, absent optional ones keep their defaults). */
@OptIn(ExperimentalSerializationApi::class)
private class FirebaseCompositeDecoder(
    descriptor: SerialDescriptor,
    private val elements: List<Any?>?,
    private val fields: Map<*, *>?,
) : CompositeDecoder {
    override val serializersModule = EmptySerializersModule()
    private var index = 0
    private val indices: List<Int> = elements?.indices?.toList()
        ?: (0 until descriptor.elementsCount).filter { !descriptor.isElementOptional(it) || fields!!.containsKey(descriptor.getElementName(it)) }

    private fun element(descriptor: SerialDescriptor, index: Int): Any? =
        if (elements != null) elements[index] else fields!![descriptor.getElementName(index)]

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int =
        if (index < indices.size) indices[index++] else CompositeDecoder.DECODE_DONE

    override fun decodeCollectionSize(descriptor: SerialDescriptor): Int =
        if (descriptor.kind == StructureKind.MAP) elements!!.size / 2 else elements?.size ?: -1

    override fun endStructure(descriptor: SerialDescriptor) = Unit
    private fun at(descriptor: SerialDescriptor, index: Int) = FirebaseDecoder(element(descriptor, index))
    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int) = at(descriptor, index).decodeBoolean()
    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int) = at(descriptor, index).decodeByte()
    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int) = at(descriptor, index).decodeChar()
    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int) = at(descriptor, index).decodeDouble()
    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int) = at(descriptor, index).decodeFloat()
    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int) = at(descriptor, index).decodeInt()
    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int) = at(descriptor, index).decodeLong()
    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int) = at(descriptor, index).decodeShort()
    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int) = at(descriptor, index).decodeString()
    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder = at(descriptor, index)

    override fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?): T =
        at(descriptor, index).decodeSerializableValue(deserializer)

    override fun <T : Any> decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T?): T? =
        element(descriptor, index)?.let { FirebaseDecoder(it).decodeSerializableValue(deserializer) }
}
