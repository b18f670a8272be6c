/*
 * Decodes each Firestore snapshot into JourneyData, tags it with the snapshot's document ID and
 * forwards it to the wrapped collector; a snapshot that fails to decode is logged and forwarded as
 * null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.JourneyData
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

class JourneyByIdCollector(private val collector: FlowCollector<JourneyData?>, private val service: FirestoreService): FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        val result: JourneyData? = try {
            val journey = value.data<JourneyData>(ServerTimestampBehavior.NONE)
            journey.documentID = value.id
            journey
        } catch (e: Exception) {
            debug("Failed to decode ${value.reference.path} $e")
            // Emitting null keeps one emission per snapshot instead of passing the decode
            // exception downstream.
            null
        }
        collector.emit(result)
    }
}
