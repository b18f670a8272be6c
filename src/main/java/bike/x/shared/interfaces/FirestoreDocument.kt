/*
 * Declares a stored document's server-side fields: three lifecycle timestamps, an active flag,
 * creation time and version numbers, all nullable.
 */
package bike.x.shared.interfaces

import dev.gitlive.firebase.firestore.Timestamp

interface FirestoreDocument : FirestoreLocalDocument {
    val activationTimestamp : Timestamp?
    val deactivationTimestamp : Timestamp?
    val updatedTimestamp : Timestamp?

    var active : Boolean?
    val creationTimestamp : Timestamp?
    val majorVersion: Int?
    val minorVersion: Int?
}
