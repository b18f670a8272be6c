// Stands in for GitLive's firebase-firestore (Splendo fork): Firebase.firestore, references, queries, snapshots and write batches over the in-memory FirestoreServer.
package dev.gitlive.firebase.firestore

import com.google.firebase.firestore.Query.Direction
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseStandIn
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.encode
import dev.gitlive.firebase.encodeValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer
import com.google.firebase.firestore.DocumentChange.Type as ChangeType
import com.google.firebase.firestore.DocumentReference as AndroidDocumentReference
import com.google.firebase.firestore.DocumentSnapshot as AndroidDocumentSnapshot
import com.google.firebase.firestore.WriteBatch as AndroidWriteBatch

val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.instance

class FirebaseFirestore private constructor() {
    fun batch() = WriteBatch(AndroidWriteBatch())
    /**
     * Paths are only trimmed of slashes and never checked here, unlike Firestore, which throws
     * IllegalArgumentException for a document path with an odd number of segments.
     */
    fun document(documentPath: String) = DocumentReference(AndroidDocumentReference(documentPath.trim('/')))
    /**
     * The path is not checked here either, while Firestore throws for a collection path with an
     * even number of segments.
     */
    fun collection(collectionPath: String) = CollectionReference(collectionPath.trim('/'))

    internal companion object {
        val instance = FirebaseFirestore()
    }
}

@Serializable(with = DocumentReferenceSerializer::class)
class DocumentReference(val android: AndroidDocumentReference) {
    val path: String get() = android.path
    val id: String get() = path.substringAfterLast('/')

    suspend fun get() = snapshotOf(path, FirebaseStandIn.firestore.documents[path])

    /** The document now and after every change of it; a missing document gives exists = false. */
    val snapshots: Flow<DocumentSnapshot>
        get() = FirebaseStandIn.firestore.changes
            .map { FirebaseStandIn.firestore.documents[path] }
            .distinctUntilChanged()
            .map { snapshotOf(path, it) }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = "DocumentReference($path)"
}

open class Query internal constructor(internal val spec: QuerySpec) {
    /**
     * A limit of 0 gives an empty result here, and a negative one fails only when the query runs,
     * in take. Firestore rejects a limit that is not positive as soon as it is set.
     */
    fun limit(limit: Number) = Query(spec.copy(limit = limit.toInt()))

    /**
     * The result now and after every change of it, with the changes against the previous result:
     * removals first, then additions and modifications in result order.
     */
    val snapshots: Flow<QuerySnapshot>
        get() = flow {
            var previous: List<Pair<String, Map<String, Any?>>>? = null
            FirebaseStandIn.firestore.changes.collect {
                val result = FirebaseStandIn.firestore.query(spec)
                if (result == previous) return@collect
                val before = previous.orEmpty().toMap()
                val after = result.toMap()
                val removed = before.filterKeys { it !in after }
                    .map { (path, fields) -> DocumentChange(snapshotOf(path, fields), ChangeType.REMOVED) }
                val addedOrModified = result.mapNotNull { (path, fields) ->
                    when (before[path]) {
                        null -> ChangeType.ADDED
                        fields -> null
                        else -> ChangeType.MODIFIED
                    }?.let { DocumentChange(snapshotOf(path, fields), it) }
                }
                previous = result
                emit(QuerySnapshot(result.map { (path, fields) -> snapshotOf(path, fields) }, removed + addedOrModified))
            }
        }
}

class CollectionReference internal constructor(internal val path: String) : Query(QuerySpec(path)) {
    /** A new document with an id made here, before anything is written. */
    fun document() = document(FirebaseStandIn.firestore.newId())
    fun document(documentPath: String) = DocumentReference(AndroidDocumentReference("$path/${documentPath.trim('/')}"))
}

fun Query.where(field: String, equalTo: Any?): Query {
    val value = encodeValue(equalTo, true)
    return Query(spec.copy(filters = spec.filters + Filter(field) { fieldValuesEqual(it, value) }))
}

fun Query.orderBy(field: String, direction: Direction = Direction.ASCENDING) =
    Query(spec.copy(orders = spec.orders + (field to direction)))

enum class ServerTimestampBehavior { NONE }

private fun snapshotOf(path: String, fields: Map<String, Any?>?) =
    DocumentSnapshot(AndroidDocumentSnapshot(AndroidDocumentReference(path), fields))

class DocumentSnapshot internal constructor(val android: AndroidDocumentSnapshot) {
    val reference: DocumentReference get() = DocumentReference(android.reference)
    val id: String get() = reference.id
    val exists: Boolean get() = android.exists()

    inline fun <reified T> data(serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        decode(serializer<T>(), android.getData(toAndroid(serverTimestampBehavior)))

    fun toAndroid(serverTimestampBehavior: ServerTimestampBehavior) =
        AndroidDocumentSnapshot.ServerTimestampBehavior.valueOf(serverTimestampBehavior.name)
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>, val documentChanges: List<DocumentChange>)

class DocumentChange internal constructor(val document: DocumentSnapshot, val type: ChangeType)

/** Writes queued here reach the store together, or not at all, on [commit]. */
class WriteBatch internal constructor(val android: AndroidWriteBatch) {
    fun <T> set(
        documentRef: DocumentReference,
        strategy: SerializationStrategy<T>,
        data: T,
        encodeDefaults: Boolean,
        merge: Boolean = false,
        vararg fieldsAndValues: Pair<String, Any?>,
    ): WriteBatch = apply {
        android.writes += Write.Set(documentRef.path, withFields(encode(strategy, data, encodeDefaults), encodeDefaults, fieldsAndValues), merge)
    }

    inline fun <reified T> update(
        documentRef: DocumentReference,
        data: T,
        encodeDefaults: Boolean = true,
        vararg fieldsAndValues: Pair<String, Any?>,
    ): WriteBatch = updateEncoded(documentRef, encode(serializer<T>(), data, encodeDefaults), encodeDefaults, fieldsAndValues)

    @PublishedApi
    internal fun updateEncoded(documentRef: DocumentReference, encoded: Any?, encodeDefaults: Boolean, fieldsAndValues: Array<out Pair<String, Any?>>) =
        apply { android.update(documentRef.android, withFields(encoded, encodeDefaults, fieldsAndValues)) }

    suspend fun commit() = android.commit()

    /** The encoded object with the field pairs over it: a pair wins over a field of the same name. */
    @Suppress("UNCHECKED_CAST")
    private fun withFields(encoded: Any?, encodeDefaults: Boolean, fieldsAndValues: Array<out Pair<String, Any?>>) =
        encoded as Map<String, Any?> + fieldsAndValues.associate { (field, value) -> field to encodeValue(value, encodeDefaults) }
}
