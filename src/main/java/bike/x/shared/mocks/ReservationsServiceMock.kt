/*
 * Test double for the reservations service backed by a state flow of the dummy reservations, from
 * which cancelReservation removes entries. Each lookup takes a snapshot of that list when called
 * and emits it once, so it does not follow later cancellations. Creating reservations builds fresh
 * dummy data without adding it to the list.
 */
package bike.x.shared.mocks

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.service.ReservationsService
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf

class ReservationsServiceMock(
    private val reservation: Reservation = DummyReservations.reservations[0]
) : ReservationsService {
    private val _activeReservations = MutableStateFlow(DummyReservations.reservations)

    override fun reservationById(reservationId: String): Flow<Reservation?> {
        return flowOf(
            _activeReservations.value.find { it.uid == reservationId }
        )
    }

    /**
     * The reference is not used: the result is the constructor reservation's uid looked up in the
     * dummy reservations not cancelled, or null if absent.
     */
    override fun reservationByRef(reservationRef: DocumentReference?): Flow<Reservation?> {
        return flowOf(
            _activeReservations.value.find { it.uid == reservation.uid }
        )
    }

    override fun reservationsAt(parkingSpotId: String): Flow<List<Reservation>> {
        // The parking spot is not used: the list holds the active entries that share the
        // constructor reservation's uid, and it is empty once that reservation is cancelled.
        return flowOf(
            _activeReservations.value.filter { it.uid == reservation.uid }
        )
    }

    override suspend fun makeReservationsAt(
        parkingSpotId: String,
        bikes: Map<BikeType, Int>
    ): List<PerformActionState<Reservation>> {
        // One success per bike type key; the counts are not used, so two of type A and one of type
        // B give two results.
        return bikes.keys.map {
            PerformActionState.Success(
                Reservation(
                    DummyReservations.newReservationData(it)
                )
            )
        }
    }

    override suspend fun createReservationData(
        parkingSpotId: String,
        bikeType: BikeType
    ): ReservationData {
        return DummyReservations.newReservationData(bikeType)
    }

    override suspend fun cancelReservation(
        reservation: Reservation
    ) {
        // Here reservation is the parameter, which shadows the constructor property; every entry
        // with its uid is removed.
        _activeReservations.value = _activeReservations.value.filter { it.uid != reservation.uid }
    }
}
