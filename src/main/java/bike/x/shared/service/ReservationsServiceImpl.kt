/*
 * Reads reservations from Firestore and writes them in batches. Creating a reservation first waits
 * for a signed-in user and looks up the subscription that covers the spot. It then writes the
 * document and stores the new id in the data before returning it. The list at a spot follows the
 * signed-in user, so signing out empties it.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ReservationsServiceImpl : ReservationsService, KoinComponent {

    private val firestoreService: FirestoreService by inject()
    private val userAuthService: UserAuthService by inject()
    private val subscriptionsService: SubscriptionsService by inject()

    /**
     * Reservations("") has no filter; it only provides the collection for the document.
     */
    override fun reservationById(reservationId: String): Flow<Reservation?> =
        reservationByRef(FirestoreService.Category.Reservations("").document(reservationId))

    override fun reservationByRef(reservationRef: DocumentReference?): Flow<Reservation?> =
        reservationRef?.let {
            firestoreService.fetchDocumentSnapshot<ReservationData>(it).mapLatest { data -> data?.let(::Reservation) }
        } ?: flowOf(null)

    /**
     * Matches on the id of each reservation's parking spot reference, so reservations without one
     * never match.
     */
    override fun reservationsAt(parkingSpotId: String): Flow<List<Reservation>> =
        userAuthService.loggedInUser.flatMapLatest { user ->
            user?.activeReservations?.mapLatest { reservations ->
                reservations.filter { it.parkingSpotReference?.id == parkingSpotId }
            } ?: flowOf(emptyList())
        }

    /**
     * Writes one reservations document per bike asked for, each in its own batch.
     */
    override suspend fun makeReservationsAt(parkingSpotId: String, bikes: Map<BikeType, Int>): List<PerformActionState<Reservation>> =
        bikes.flatMap { (bikeType, count) ->
            (0 until count).map {
                // Each bike gets its own batch, run one after another, so a failed write does not
                // undo earlier ones. For example, bikes = {typeA: 2, typeB: 1} runs three batches
                // and returns three results.
                firestoreService.batch {
                    val reservationData = createReservationData(parkingSpotId, bikeType)
                    // Copies the id of the created document into the data, so the returned
                    // Reservation carries it.
                    reservationData.documentID = create(FirestoreService.Category.Reservations(""), reservationData).id
                    commit()
                    Reservation(reservationData)
                }
            }
        }

    /**
     * For the signed-in user, under the subscription that covers the spot for [bikeType] (none if no
     * subscription does).
     */
    override suspend fun createReservationData(parkingSpotId: String, bikeType: BikeType): ReservationData {
        // Suspends until a user is signed in; if nobody ever signs in, this call never returns.
        val user = userAuthService.loggedInUser.filterNotNull().first()
        // Null when the subscription flow ends without a value or its first value is null; the
        // reservation is then written with no subscription.
        val subscription = subscriptionsService.subscriptionForParkingSpot(parkingSpotId, bikeType).firstOrNull()
        return ReservationData(
            parkingSpot = FirestoreService.Category.ParkingSpots().document(parkingSpotId),
            bikeType = bikeType.type,
            subscription = subscription?.let { FirestoreService.Category.Subscriptions(user.uid).document(it.uid) },
            user = FirestoreService.Category.Users.document(user.uid),
        )
    }

    /**
     * Any error in the batch is caught by firestoreService.batch and only logged, because the
     * PerformActionState it returns is dropped here.
     */
    override suspend fun cancelReservation(reservation: Reservation) {
        firestoreService.batch {
            // Passes a new data object from copy(), so changes that deactivate makes to its
            // argument leave reservation.data as it was.
            deactivate(FirestoreService.Category.Reservations(""), reservation.data.copy())
            commit()
        }
    }
}
