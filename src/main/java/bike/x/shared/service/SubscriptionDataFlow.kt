/*
 * Turns a flow of Firestore query snapshots into a flow of subscription lists, emitting one list
 * for each snapshot collected from the wrapped flow. Each document is decoded on its own, so a
 * snapshot whose documents are all missing or undecodable still emits, as an empty list.
 */
package bike.x.shared.service

import bike.x.shared.models.data.SubscriptionData

import com.splendo.kaluga.logging.debug

import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the decoded [SubscriptionData] of each query snapshot, skipping documents that no longer exist or fail to decode.
 */
class SubscriptionDataFlow(private val flow: Flow<QuerySnapshot>, private val service: FirestoreService) : Flow<List<SubscriptionData>> {

    override suspend fun collect(collector: FlowCollector<List<SubscriptionData>>) {
        flow.collect(object : FlowCollector<QuerySnapshot> {
            override suspend fun emit(value: QuerySnapshot) {
                collector.emit(value.documents.mapNotNull {
                    if (it.exists) {
                        try {
                            // NONE makes pending server timestamps read as null rather than as an
                            // estimate or a previous value.
                            val data = it.data<SubscriptionData>(ServerTimestampBehavior.NONE)
                            // The decoded object is given the ID of the document it came from.
                            data.also { subscriptionData ->
                                subscriptionData.documentID = it.id
                            }
                        } catch (e: Exception) {
                            // Returning null drops only this document, and the rest of the
                            // snapshot still emits.
                            debug("Failed to decode ${it.reference.path} $e")
                            null
                        }
                    } else {
                        debug("Document ${it.id} doesn't exists anymore")
                        null
                    }
                })
            }
        })
    }
}
