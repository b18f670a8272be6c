package bike.x.shared.models.data

import bike.x.shared.service.FirestoreService
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that decodes every existing document of a query snapshot into [ReservationData] and emits the
 * resulting list; documents that no longer exist or fail to decode are skipped.
 * @param collector the delegate to emit the decoded list to.
 */
class ReservationSnapshotCollector<in T>(
    private val collector: FlowCollector<List<ReservationData>>,
    private val service: FirestoreService,
) : FlowCollector<QuerySnapshot> {
    /**
     * Every snapshot emits one list, which is empty when no document decodes.
     */
    override suspend fun emit(value: QuerySnapshot) {
        collector.emit(value.documents.mapNotNull { snapshot ->
            if (snapshot.exists) {
                try {
                    // NONE reads still-pending server timestamps as null. The document ID is set
                    // after decoding because it is not part of the data.
                    snapshot.data<ReservationData>(ServerTimestampBehavior.NONE).apply {
                        documentID = snapshot.id
                    }
                } catch (e: Exception) {
                    debug("Failed to decode ${snapshot.reference.path} $e")
                    null
                }
            } else {
                debug("Document ${snapshot.id} doesn't exists anymore")
                null
            }
        })
    }
}
