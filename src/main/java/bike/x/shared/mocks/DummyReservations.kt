/*
 * Provides three fixed Reservation objects that have no parking spot, subscription or user. It can
 * also build a fourth ReservationData on demand, fully linked, for a given bike type.
 */
package bike.x.shared.mocks

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.service.FirestoreService
import dev.gitlive.firebase.firestore.Timestamp

object DummyReservations {

    /**
     * Ids "1" and "2" share one activation time. "3" activates 300 seconds later, since 1613646677
     * minus 1613646377 is 300.
     */
    val reservations = listOf(
        ReservationData(
            documentID = "1",
            parkingSpot = null,
            subscription = null,
            user = null,
            activationTimestamp = Timestamp(seconds = 1613646377, nanoseconds = 0)
        ).let {
            Reservation(it)
        },
        ReservationData(
            documentID = "2",
            parkingSpot = null,
            subscription = null,
            user = null,
            activationTimestamp = Timestamp(seconds = 1613646377, nanoseconds = 0)
        ).let {
            Reservation(it)
        },
        ReservationData(
            documentID = "3",
            parkingSpot = null,
            subscription = null,
            user = null,
            activationTimestamp = Timestamp(seconds = 1613646677, nanoseconds = 0)
        ).let {
            Reservation(it)
        }
    )

    /**
     * Each call builds a new ReservationData with id "4" and bikeType set from bikeType.type. Its
     * user reference points at the uid of UserAuthServiceMock.regularUser. Unlike the list above,
     * the result stays plain data and is not wrapped in Reservation.
     */
    fun newReservationData(bikeType: BikeType) = ReservationData(
        documentID = "4",
        parkingSpot = FirestoreService.Category.ParkingSpots("mock").document("foo"),
        bikeType = bikeType.type,
        subscription = FirestoreService.Category.Subscriptions("mock").document("x.bike"),
        user = FirestoreService.Category.Users.document(UserAuthServiceMock.regularUser.uid),
        activationTimestamp = Timestamp(seconds = 1613646377, nanoseconds = 0),
    )
}
