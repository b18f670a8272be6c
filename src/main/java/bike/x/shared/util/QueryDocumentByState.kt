package bike.x.shared.util

import bike.x.shared.models.DocumentState
import bike.x.shared.service.FirestoreService
import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.where

/**
 * ACTIVE keeps the documents whose active field is true; ANY leaves the query as it is.
 */
fun queryDocumentByState(query: Query, state: DocumentState): Query = when (state) {
    DocumentState.ACTIVE -> query.where(FirestoreService.Field.ACTIVE.value, true)
    DocumentState.ANY -> query
}

@JvmName("queryDocumentByStateExtension")
fun Query.queryDocumentByState(state: DocumentState): Query = queryDocumentByState(this, state)
