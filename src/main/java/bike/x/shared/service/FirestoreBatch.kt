/*
 * Queues Firestore writes for items into one write batch and sends them all together when commit
 * is called. create, update and deactivate each pick a serializer for the item, add server
 * timestamps and queue one write, then return the document reference at once. Nothing reaches
 * Firestore until commit runs. All three methods use the same batch field and find category
 * collections and documents through the injected FirestoreService. create and deactivate also
 * change the item's active flag in place before encoding, so the caller's object shows the new
 * state even if the commit later fails.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.util.safeInject
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseEncoder
import dev.gitlive.firebase.FirebaseListSerializer
import dev.gitlive.firebase.FirebaseMapSerializer
import dev.gitlive.firebase.ValueWithSerializer
import dev.gitlive.firebase.encode
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer
import org.koin.core.component.KoinComponent

/**
 * The opt-in covers item::class.serializer(), the lookup by runtime class that is used as the last
 * fallback.
 */
@OptIn(InternalSerializationApi::class)
class FirestoreBatch : KoinComponent {

    /**
     * This is public because the public inline functions below read it, and Kotlin does not let a
     * public inline body use non-public members. It also gives the scope in which
     * category.collection() and category.document(...) resolve.
     */
    val firestoreService: FirestoreService by safeInject()
    /**
     * This is the single write batch that every call below adds to, and writes stay queued here
     * until commit.
     */
    val batch = Firebase.firestore.batch()

    inline fun <reified T> create(
        category: FirestoreService.Category,
        item: T,
        encodeDefaults: Boolean = false,
    ): DocumentReference where T: FirestoreIdentifiable, T: FirestoreDocument {
        with(firestoreService) {
            // document() with no ID gives a new reference with a Firestore-generated ID, so each
            // call to create writes to a fresh document.
            val document = category.collection().document()
            val timestamps = listOf(
                FirestoreService.Field.CREATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                FirestoreService.Field.ACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp
            )
            // This is set before encoding so the stored document is written as active.
            item.active = true
            @Suppress("UNCHECKED_CAST")
            val serializers = runCatching {
                serializer<T>()
            }.getOrElse {
                when (item) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> item::class.serializer()
                }
            } as SerializationStrategy<T>

            // The three server timestamp pairs are sent as extra field values next to the encoded
            // item, so the creation, activation and update times all come from the server clock at
            // commit.
            batch.set(
                document,
                serializers,
                item,
                encodeDefaults,
                false,
                *timestamps.toTypedArray()
            )
            return document
        }
    }

    inline fun <reified T> update(
        category: FirestoreService.Category,
        item: T,
        encodeDefaults: Boolean = false,
        vararg fieldsAndValues: Pair<String, Any?>
    ): DocumentReference where T: FirestoreIdentifiable, T: FirestoreDocument {
        with(firestoreService) {
            // documentID must be set, or !! throws NullPointerException before anything is queued,
            // so update only works on an item that already has an ID.
            val document = category.document(item.documentID!!)
            val timestamps = listOf(
                FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp
            )
            @Suppress("UNCHECKED_CAST")
            val serializers = runCatching {
                serializer<T>()
            }.getOrElse {
                when (item) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> item::class.serializer()
                }
            } as SerializationStrategy<T>

            @Suppress("UNCHECKED_CAST")
            val data = encode(serializers, item, encodeDefaults) as Map<String, *>

            // The timestamps are added after the caller's pairs, and associateTo keeps the last
            // value for each key. So if a caller passes the update timestamp key itself, the
            // server timestamp wins.
            val otherData: MutableMap<String, Any?> =
                fieldsAndValues.toList()
                    .plus(timestamps)
                .associateTo(mutableMapOf()) { (key, value) ->
                    key to when {
                        value == null -> value
                        // Values the library already marks as pre-encoded skip the encoder and go
                        // in unchanged.
                        value.isPreEncoded -> value
                        else -> {
                            // Each value gets a fresh encoder, so nothing from an earlier field
                            // carries over, and encoder.value is read after encoding as the
                            // result.
                            val encoder =
                                FirebaseEncoder(encodeDefaults)
                            when (value) {
                                is ValueWithSerializer<*> -> {
                                    @Suppress("UNCHECKED_CAST")
                                    val valueSerializer =
                                        value.serializer as SerializationStrategy<Any?>
                                    // A ValueWithSerializer brings its own serializer, which
                                    // encodes the wrapped value rather than the wrapper.
                                    val nestedValue = value.value
                                    encoder.encodeSerializableValue(valueSerializer, nestedValue)
                                }

                                else -> {
                                    @Suppress("UNCHECKED_CAST")
                                    val valueSerializer =
                                        runCatching { serializer<Any?>() }.getOrElse {
                                            when (value) {
                                                is Map<*, *> -> FirebaseMapSerializer()
                                                is List<*> -> FirebaseListSerializer()
                                                is Set<*> -> FirebaseListSerializer()
                                                else -> value::class.serializer()
                                            }
                                        } as SerializationStrategy<Any?>
                                    encoder.encodeSerializableValue(valueSerializer, value)
                                }
                            }
                            encoder.value
                        }
                    }
                }

            // Map plus lets otherData override data on shared keys: if the item encodes field "x"
            // as 1 and a pair gives "x" as 2, the batch writes 2. This goes through the Android
            // batch and reference, and a Firestore update fails at commit if the document does not
            // exist.
            batch.android.update(document.android, data + otherData)
            return document
        }
    }

    inline fun <reified T> deactivate(
        category: FirestoreService.Category,
        item: T,
        encodeDefaults: Boolean = false
    ): DocumentReference where T: FirestoreIdentifiable, T: FirestoreDocument {
        with(firestoreService) {
            val document = category.document(item.documentID!!)
            // These are typed as Pair<String, Any?> so the mapping below can treat them the same
            // way update treats caller pairs.
            val timestamps = arrayOf<Pair<String, Any?>>(
                FirestoreService.Field.DEACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp
            )
            // This is flipped before encoding so the update stores the item as inactive; the
            // document is kept, not deleted.
            item.active = false
            @Suppress("UNCHECKED_CAST")
            val serializers = runCatching {
                serializer<T>()
            }.getOrElse {
                when (item) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> item::class.serializer()
                }
            } as SerializationStrategy<T>

            @Suppress("UNCHECKED_CAST")
            val data = encode(serializers, item, encodeDefaults) as Map<String, *>

            // Only the deactivation and update timestamps are encoded here because there are no
            // caller pairs; otherwise the path is the same as in update.
            val otherData = timestamps
                .associateTo(mutableMapOf()) { (key, value) ->
                    key to when {
                        value == null -> value
                        value.isPreEncoded -> value
                        else -> {
                            val encoder =
                                FirebaseEncoder(encodeDefaults)
                            when (value) {
                                is ValueWithSerializer<*> -> {
                                    @Suppress("UNCHECKED_CAST")
                                    val valueSerializer =
                                        value.serializer as SerializationStrategy<Any?>
                                    val nestedValue = value.value
                                    encoder.encodeSerializableValue(valueSerializer, nestedValue)
                                }

                                else -> {
                                    @Suppress("UNCHECKED_CAST")
                                    val valueSerializer =
                                        runCatching { serializer<Any?>() }.getOrElse {
                                            when (value) {
                                                is Map<*, *> -> FirebaseMapSerializer()
                                                is List<*> -> FirebaseListSerializer()
                                                is Set<*> -> FirebaseListSerializer()
                                                else -> value::class.serializer()
                                            }
                                        } as SerializationStrategy<Any?>
                                    encoder.encodeSerializableValue(valueSerializer, value)
                                }
                            }
                            encoder.value
                        }
                    }
                }

            // This is the same merge as in update, so the timestamp entries override any field of
            // the same name in the encoded item.
            batch.android.update(document.android, data + otherData)
            return document
        }
    }

    /**
     * A failed commit is logged and rethrown, so FirestoreService.batch reports it as a Failure
     * and callers can tell that none of the queued writes were applied.
     */
    suspend fun commit() {
        try {
            batch.commit()
        } catch (e: Exception) {
            // ::commit puts the function reference's name into the log text.
            debug("Can't perform ${::commit}: $e")
            throw e
        }
    }
}
