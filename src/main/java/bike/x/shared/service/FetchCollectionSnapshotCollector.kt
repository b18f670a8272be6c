/*
 * Decodes every document in a query snapshot into a list of T and hands that list to the wrapped
 * collector, once per snapshot. Unlike the change-based collector, each emission holds the query's
 * full current result set.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.DeserializationStrategy

internal class FetchCollectionSnapshotCollector<T>(
    private val collector: FlowCollector<List<T>>,
    private val service: FirestoreService,
    private val strategy: DeserializationStrategy<T>,
) : FlowCollector<QuerySnapshot> {

    override suspend fun emit(value: QuerySnapshot) {
        val collectionResult = value.documents.map { documentSnapshot ->
            if (documentSnapshot.exists) {
                try {
                    val jsonData: Map<String, Any?> =
                        documentSnapshot.android.getData(documentSnapshot.toAndroid(ServerTimestampBehavior.NONE))
                    val deserializedObj = decode(strategy, jsonData)
                    (deserializedObj as? FirestoreIdentifiable)?.documentID = documentSnapshot.id
                    deserializedObj
                } catch (ex: Exception) {
                    debug("Failed to decode ${documentSnapshot.reference.path} $ex")
                    // Documents that fail to decode or no longer exist become null and are
                    // filtered out. The list can therefore have fewer items than the snapshot, and
                    // an empty query emits an empty list.
                    null
                }
            } else {
                debug("Document ${documentSnapshot.id} doesn't exists anymore")
                null
            }
        }.filterNotNull()

        collector.emit(collectionResult)
    }
}
