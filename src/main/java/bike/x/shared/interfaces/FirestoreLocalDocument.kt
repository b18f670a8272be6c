package bike.x.shared.interfaces

import dev.gitlive.firebase.firestore.Timestamp

/**
 * Client-side timestamps, preferred by [DocumentTimestamps] while offline.
 */
interface FirestoreLocalDocument {
    val activationTimestampLocal: Timestamp?
    val deactivationTimestampLocal: Timestamp?
    val updatedTimestampLocal: Timestamp?
}
