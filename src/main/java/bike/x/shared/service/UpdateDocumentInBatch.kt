/*
 * Queues an update of an item's document in a batch, adds a server-set update timestamp, commits
 * the batch and returns the document reference.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.Timestamp

/**
 * Updates [item] in [category] together with [fieldsAndValues] and the update timestamp, committing the batch afterwards
 */
internal suspend inline fun <reified T : FirestoreIdentifiable> updateDocumentInBatch(
    batch: FirestoreBatch,
    category: FirestoreService.Category,
    item: T,
    encodeDefaults: Boolean,
    fieldsAndValues: Array<Pair<String, Any?>>,
): DocumentReference {
    var ref: DocumentReference? = null
    try {
        // documentID must be set; if it is null, the exception still passes through the finally
        // block.
        category.document(item.documentID!!).apply {
            ref = this
            val updates = fieldsAndValues.toList() + listOf(FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp)
            batch.batch.update(this, item, encodeDefaults, *updates.toTypedArray())
        }
    } finally {
        // The commit runs even when queuing the update fails.
        batch.commit()
    }
    return ref!!
}
