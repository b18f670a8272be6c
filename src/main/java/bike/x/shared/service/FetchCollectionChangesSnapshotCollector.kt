/*
 * Turns each Firestore query snapshot into two decoded lists, one for added or modified documents
 * and one for removed ones. It receives QuerySnapshot values and reads only the snapshot's
 * document changes, not its full result set. It decodes each changed document with the given
 * strategy and forwards one ActiveToRemovedDocuments per snapshot to the wrapped collector.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import com.google.firebase.firestore.DocumentChange
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.DeserializationStrategy

internal class FetchCollectionChangesSnapshotCollector<T>(
    private val collector: FlowCollector<FirestoreService.ActiveToRemovedDocuments<T>>,
    private val service: FirestoreService,
    private val strategy: DeserializationStrategy<T>,
) : FlowCollector<QuerySnapshot> {

    override suspend fun emit(value: QuerySnapshot) {
        // Every change type other than REMOVED counts as active. For example, a snapshot with two
        // ADDED changes, one MODIFIED and one REMOVED yields up to three active items and one
        // removed item.
        val activeDocuments = value.documentChanges
            .map { if (it.type != DocumentChange.Type.REMOVED) it.document else null }
            .filterNotNull()
            .map { documentSnapshot ->
                if (documentSnapshot.exists) {
                    try {
                        // This reads the raw field map from the underlying Android snapshot. With
                        // ServerTimestampBehavior.NONE, a field still waiting for its server
                        // timestamp reads as null.
                        val jsonData: Map<String, Any?> =
                            documentSnapshot.android.getData(documentSnapshot.toAndroid(ServerTimestampBehavior.NONE))
                        val deserializedObj = decode(strategy, jsonData)
                        (deserializedObj as? FirestoreIdentifiable)?.documentID = documentSnapshot.id
                        deserializedObj
                    } catch (ex: Exception) {
                        // A document that fails to decode is only logged and then dropped, so
                        // either list can be shorter than its share of the changes.
                        debug("Failed to decode ${documentSnapshot.reference.path} $ex")
                        null
                    }
                } else {
                    debug("Document ${documentSnapshot.id} doesn't exists anymore")
                    null
                }
            }
            .filterNotNull()

        // Removed documents are decoded the same way, from the snapshot attached to each REMOVED
        // change, so downstream receives the decoded object that left the query.
        val removedDocuments = value.documentChanges
            .map { if (it.type == DocumentChange.Type.REMOVED) it.document else null }
            .filterNotNull()
            .map { documentSnapshot ->
                if (documentSnapshot.exists) {
                    try {
                        val jsonData: Map<String, Any?> =
                            documentSnapshot.android.getData(documentSnapshot.toAndroid(ServerTimestampBehavior.NONE))
                        val deserializedObj = decode(strategy, jsonData)
                        (deserializedObj as? FirestoreIdentifiable)?.documentID = documentSnapshot.id
                        deserializedObj
                    } catch (ex: Exception) {
                        debug("Failed to decode ${documentSnapshot.reference.path} $ex")
                        null
                    }
                } else {
                    debug("Document ${documentSnapshot.id} doesn't exists anymore")
                    null
                }
            }
            .filterNotNull()

        val collectionResult = FirestoreService.ActiveToRemovedDocuments(activeDocuments, removedDocuments)
        collector.emit(collectionResult)
    }
}
