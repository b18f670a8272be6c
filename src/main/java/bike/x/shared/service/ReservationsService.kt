/*
 * Covers reservations for the signed-in user: reading them, creating one per requested bike, and
 * cancelling them.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface ReservationsService {
    fun reservationById(reservationId: String): Flow<Reservation?>
    fun reservationByRef(reservationRef: DocumentReference?): Flow<Reservation?>
    /**
     * The signed-in user's active reservations at the parking spot.
     */
    fun reservationsAt(parkingSpotId: String): Flow<List<Reservation>>
    /**
     * Returns one result per bike requested, so a partial failure shows up as some Failure entries
     * among Successes.
     */
    suspend fun makeReservationsAt(parkingSpotId: String, bikes: Map<BikeType, Int>): List<PerformActionState<Reservation>>
    suspend fun createReservationData(parkingSpotId: String, bikeType: BikeType): ReservationData
    /**
     * Returns nothing, so callers cannot tell whether the cancelling write succeeded.
     */
    suspend fun cancelReservation(reservation: Reservation)
}
