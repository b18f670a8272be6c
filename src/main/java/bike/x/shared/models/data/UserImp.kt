/*
 * Implements a user backed by Firestore, with the Firestore service injected lazily through Koin.
 * deleteUserRequest writes a new deletion-request document in a batch and logs the outcome.
 * allReservations streams the user's active reservation documents, decodes them and wraps each in
 * ReservationImp. activeReservations combines that stream with validSubscriptions, so it
 * re-filters whenever either side emits.
 */
package bike.x.shared.models.data

import bike.x.shared.models.DocumentState
import bike.x.shared.service.FirestoreService
import bike.x.shared.util.PerformActionState
import bike.x.shared.util.queryDocumentByState
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firebaseSerializer
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@OptIn(ExperimentalCoroutinesApi::class)
internal class UserImp(
    data: UserData,
    override val displayName: String,
    override val isAnonymous: Boolean,
) : User(data, displayName, isAnonymous), KoinComponent {
    private val firestoreService by inject<FirestoreService>()

    override suspend fun deleteUserRequest(merchantId: String) {
        val request = UserDeletionRequest(
            merchantID = merchantId,
            uid = uid,
            requestTimestamp = Timestamp.now(),
            majorVersion = 1,
            minorVersion = 9,
        )
        // The batch block's return value becomes the Success value, here the new document
        // reference. A failure is only logged and never thrown to the caller.
        val createState = firestoreService.batch {
            // The batch is committed whether or not writing the document succeeded
            try {
                val reference = FirestoreService.Category.DeleteUser.collection().document()
                // These fields are written as server timestamps, so Firestore fills creation,
                // activation and update times with its own clock at commit.
                val fieldsAndValues = listOf(
                    FirestoreService.Field.CREATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                    FirestoreService.Field.ACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                    FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp,
                )
                // Set before serializing so the stored document is written with active set to
                // true.
                request.active = true
                batch.set(
                    reference,
                    request.firebaseSerializer(),
                    request,
                    false,
                    false,
                    *fieldsAndValues.toTypedArray()
                )
                reference
            } finally {
                commit()
            }
        }
        when (createState) {
            is PerformActionState.Success -> debug("Delete user request created ${createState.value}")
            is PerformActionState.Failure -> debug("Can't create delete user request: ${createState.message}")
        }
    }

    override val allReservations: Flow<List<Reservation>> = flow<List<ReservationData>> {
        // Documents that fail to decode are skipped by the collector. A query error is logged by
        // catch, which then ends the stream without rethrowing.
        queryDocumentByState(FirestoreService.Category.Reservations(uid).query(), DocumentState.ACTIVE).snapshots
            .catch { debug("Failed to fetch collection snapshot: $it") }
            .collect(ReservationSnapshotCollector<ReservationData>(this, firestoreService))
    }.flowOn(firestoreService.coroutineContext)
        .mapLatest { reservationsData -> reservationsData.map { ReservationImp(it) } }

    /**
     * Example: if the valid subscription uids are "a" and "b", a reservation whose first
     * subscription uid is "a" is kept and one with "c" is dropped. Each reservation's subscription
     * flow is awaited with first() on every emission.
     */
    override val activeReservations: Flow<List<Reservation>> =
        combine(allReservations, validSubscriptions) { reservations, validSubscriptions ->
            reservations.filter { reservation ->
                validSubscriptions.map { it.uid }.contains(reservation.subscription.first()?.uid)
            }
        }
}
