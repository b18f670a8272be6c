// Stands in for GitLive's Firestore value types (Splendo fork): Timestamp, GeoPoint, FieldValue and the serializers that keep them, and DocumentReference, as native values in encoded maps.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.FirebaseDecoder
import dev.gitlive.firebase.FirebaseEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = TimestampSerializer::class)
data class Timestamp(val seconds: Long, val nanoseconds: Int) {
    companion object {
        fun now(): Timestamp = System.currentTimeMillis().let { Timestamp(it / 1000, (it % 1000).toInt() * 1_000_000) }
    }

    /** Sentinel: the server's time when the write is committed. */
    object ServerTimestamp
}

@Serializable(with = GeoPointSerializer::class)
data class GeoPoint(val latitude: Double, val longitude: Double)

class FieldValue private constructor(private val name: String) {
    override fun toString() = "FieldValue.$name"

    companion object {
        /** Sentinel: removes the field when the write is committed. */
        val delete = FieldValue("delete")
    }
}

/** Puts the value into Firestore's encoded form as it is, and takes it back as it is. */
private inline fun <reified T : Any> nativeSerializer(name: String) = object : KSerializer<T> {
    override val descriptor = buildClassSerialDescriptor(name)
    override fun serialize(encoder: Encoder, value: T) { (encoder as FirebaseEncoder).value = value }
    override fun deserialize(decoder: Decoder): T = (decoder as FirebaseDecoder).value as T
}

object TimestampSerializer : KSerializer<Timestamp> by nativeSerializer("dev.gitlive.firebase.firestore.Timestamp")
object GeoPointSerializer : KSerializer<GeoPoint> by nativeSerializer("dev.gitlive.firebase.firestore.GeoPoint")
object DocumentReferenceSerializer : KSerializer<DocumentReference> by nativeSerializer("dev.gitlive.firebase.firestore.DocumentReference")
