// Stands in for the parts of the Firebase Android SDK's Firestore (com.google.firebase.firestore) that the code reaches through GitLive's `.android`: snapshot data, batch update, and the Direction and change Type enums.
package com.google.firebase.firestore

import dev.gitlive.firebase.FirebaseStandIn
import dev.gitlive.firebase.firestore.Write

class DocumentReference internal constructor(internal val path: String)

class DocumentSnapshot internal constructor(internal val reference: DocumentReference, private val data: Map<String, Any?>?) {
    fun exists() = data != null

    /** The stored fields; a missing document has none, which fails here as Java's null would at the caller. */
    fun getData(serverTimestampBehavior: ServerTimestampBehavior): Map<String, Any?> =
        data ?: throw NullPointerException("Document ${reference.path} does not exist")

    enum class ServerTimestampBehavior { NONE }
}

class WriteBatch internal constructor() {
    internal val writes = mutableListOf<Write>()
    private var committed = false

    fun update(documentRef: DocumentReference, data: Map<String, Any?>) = apply { writes += Write.Update(documentRef.path, data) }

    internal fun commit() {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        committed = true
        FirebaseStandIn.firestore.commit(writes.toList())
    }
}

class DocumentChange private constructor() {
    enum class Type { ADDED, MODIFIED, REMOVED }
}

class Query private constructor() {
    enum class Direction { ASCENDING, DESCENDING }
}
