/*
 * Decodes single Firestore document snapshots into T. The collector class reads the raw Android
 * field map and decodes it with an explicit strategy, while the extension function maps a snapshot
 * flow through the library's reified decoder. Both set the document id on FirestoreIdentifiable
 * results and turn decode errors into null.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import kotlinx.serialization.DeserializationStrategy

internal class FetchDocumentSnapshotCollector<T>(
    private val collector: FlowCollector<T?>,
    private val service: FirestoreService,
    private val strategy: DeserializationStrategy<T>,
) : FlowCollector<DocumentSnapshot> {

    override suspend fun emit(value: DocumentSnapshot) {
        // Any exception while reading or decoding becomes null, which is emitted like a normal
        // value. The wrapped collector receives null instead of an error and keeps receiving later
        // snapshots.
        val decodedDocument = try {
            val jsonData: Map<String, Any?> =
                value.android.getData(value.toAndroid(ServerTimestampBehavior.NONE))
            val deserializedObj = decode(strategy, jsonData)
            (deserializedObj as? FirestoreIdentifiable)?.documentID = value.id
            deserializedObj
        } catch (ex: Exception) {
            debug("Failed to decode ${value.reference.path} $ex")
            null
        }
        collector.emit(decodedDocument)
    }
}

/**
 * Decodes every emitted snapshot into [T], emitting null when decoding fails
 */
internal inline fun <reified T> Flow<DocumentSnapshot>.decodeDocumentSnapshots(): Flow<T?> =
    map { value ->
        try {
            // This uses ServerTimestampBehavior.NONE, like the collector classes, so pending
            // server timestamps decode as null here too.
            value
                .data<T>(ServerTimestampBehavior.NONE)
                .also { if (it is FirestoreIdentifiable) it.documentID = value.id }
        } catch (e: Exception) {
            debug("Failed to decode ${value.reference.path} $e")
            null
        }
    }
