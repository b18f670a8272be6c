// Stands in for the Cloud Firestore server: documents kept in memory as maps by path, queries, change notification and all-or-nothing batch commits.
package dev.gitlive.firebase.firestore

import com.google.firebase.FirebaseException
import com.google.firebase.firestore.Query.Direction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.random.Random

internal sealed class Write(val path: String) {
    class Set(path: String, val data: Map<String, Any?>, val merge: Boolean) : Write(path)
    class Update(path: String, val data: Map<String, Any?>) : Write(path)
}

internal class Filter(val field: String, val matches: (Any?) -> Boolean)

internal data class QuerySpec(
    val collection: String,
    val filters: List<Filter> = emptyList(),
    val orders: List<Pair<String, Direction>> = emptyList(),
    val limit: Int? = null,
)

internal class FirestoreServer {
    /** Document path to fields; replaced whole by every commit, so a reader always sees one committed state. */
    @Volatile
    var documents: Map<String, Map<String, Any?>> = emptyMap()
        private set

    /** Counts the commits; every snapshot flow re-reads when it moves. */
    val changes = MutableStateFlow(0L)

    fun newId(): String = (1..20).map { ID_CHARACTERS[Random.nextInt(ID_CHARACTERS.length)] }.joinToString("")

    @Synchronized
    fun replaceAll(documents: Map<String, Map<String, Any?>>) {
        this.documents = documents
        changes.update { it + 1 }
    }

    /** Applies every write or, when one fails (an update of a missing document), none. */
    @Synchronized
    fun commit(writes: List<Write>) {
        val now = Timestamp.now()
        val next = documents.toMutableMap()
        writes.forEach { write ->
            next[write.path] = when (write) {
                is Write.Set -> (if (write.merge) next[write.path].orEmpty() else emptyMap()) + write.data
                is Write.Update -> (next[write.path] ?: throw FirebaseException("NOT_FOUND: No document to update: ${write.path}")) + write.data
            }.resolve(now)
        }
        documents = next
        changes.update { it + 1 }
    }

    fun query(spec: QuerySpec): List<Pair<String, Map<String, Any?>>> {
        val found = documents.entries
            .filter { (path, fields) ->
                path.substringBeforeLast('/') == spec.collection &&
                    spec.filters.all { fields.containsField(it.field) && it.matches(fields.field(it.field)) } &&
                    spec.orders.all { fields.containsField(it.first) }
            }
            .sortedWith { (pathA, a), (pathB, b) ->
                spec.orders.firstNotNullOfOrNull { (field, direction) ->
                    compareFieldValues(a.field(field), b.field(field))
                        .let { if (direction == Direction.DESCENDING) -it else it }
                        .takeIf { it != 0 }
                } ?: pathA.compareTo(pathB)
            }
            .map { it.key to it.value }
        return spec.limit?.let { found.take(it) } ?: found
    }

    private companion object {
        const val ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

/** Fills server timestamps and drops deleted fields. */
private fun Map<String, Any?>.resolve(now: Timestamp): Map<String, Any?> =
    filterValues { it !== FieldValue.delete }.mapValues { (_, value) -> value.resolveValue(now) }

private fun Any?.resolveValue(now: Timestamp): Any? = when (this) {
    is Timestamp.ServerTimestamp -> now
    is Map<*, *> -> @Suppress("UNCHECKED_CAST") (this as Map<String, Any?>).resolve(now)
    is List<*> -> map { it.resolveValue(now) }
    else -> this
}

/** A field by its path; dots reach into maps. */
private fun Map<String, Any?>.field(path: String): Any? =
    path.split('.').fold(this as Any?) { value, key -> (value as? Map<*, *>)?.get(key) }

private fun Map<String, Any?>.containsField(path: String): Boolean {
    val parent = if ('.' in path) field(path.substringBeforeLast('.')) else this
    return parent is Map<*, *> && parent.containsKey(path.substringAfterLast('.'))
}

internal fun fieldValuesEqual(a: Any?, b: Any?): Boolean =
    if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

/** Firestore's order: null, booleans, numbers, timestamps, strings, references, then the rest. */
private fun compareFieldValues(a: Any?, b: Any?): Int = when {
    a is Boolean && b is Boolean -> a.compareTo(b)
    // Double.compareTo puts NaN above all numbers, whereas Firestore puts NaN below them.
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is Timestamp && b is Timestamp -> compareValuesBy(a, b, { it.seconds }, { it.nanoseconds })
    a is String && b is String -> a.compareTo(b)
    a is DocumentReference && b is DocumentReference -> a.path.compareTo(b.path)
    else -> typeRank(a).compareTo(typeRank(b))
}

private fun typeRank(value: Any?) = when (value) {
    null -> 0
    is Boolean -> 1
    is Number -> 2
    is Timestamp -> 3
    is String -> 4
    is DocumentReference -> 5
    else -> 6
}
