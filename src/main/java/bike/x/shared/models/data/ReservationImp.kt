package bike.x.shared.models.data

/**
 * A reservation read from Firestore for the logged-in user.
 */
internal class ReservationImp(data: ReservationData) : Reservation(data)
