package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Decodes every emitted snapshot into [T], emitting null when decoding fails
 */
internal inline fun <reified T> Flow<DocumentSnapshot>.decodeDocumentSnapshots(): Flow<T?> =
    map { value ->
        try {
            value
                .data<T>(ServerTimestampBehavior.NONE)
                .also { if (it is FirestoreIdentifiable) it.documentID = value.id }
        } catch (e: Exception) {
            // A snapshot that fails to decode emits null instead of ending the flow, so one
            // malformed document does not stop later updates.
            debug("Failed to decode ${value.reference.path} $e")
            null
        }
    }
