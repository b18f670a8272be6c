/*
 * Fetches a Firestore document into a type that stores its own ID, and maps or tests for emptiness
 * both lists of an active-versus-removed document pair.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.ServerTimestampBehavior

suspend inline fun <reified T> DocumentReference.identifiableDocument(): T where T : FirestoreIdentifiable, T: FirestoreDocument {
    val snapshot = get()
    // The snapshot's data does not include its ID, so the ID is copied onto the decoded object.
    return snapshot.data<T>(ServerTimestampBehavior.NONE).also {
        it.documentID = snapshot.id
    }
}

fun <T, R> FirestoreService.ActiveToRemovedDocuments<T>.map(transform: (T) -> R): FirestoreService.ActiveToRemovedDocuments<R> {
    return FirestoreService.ActiveToRemovedDocuments(
        active = active.map(transform),
        removed = removed.map(transform)
    )
}

fun FirestoreService.ActiveToRemovedDocuments<*>.isEmpty(): Boolean {
    // True only when both the active and the removed lists are empty.
    return active.isEmpty() && removed.isEmpty()
}
