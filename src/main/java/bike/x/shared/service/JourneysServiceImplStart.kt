/*
 * Starts a journey by connecting the bike, and only once connect returns creates the reservation
 * and journey.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Bike
import dev.gitlive.firebase.firestore.GeoPoint

context(impl: JourneysServiceImpl)
internal suspend fun startJourney(
    bike: Bike,
    parkingSpotId: String,
    startingLocation: GeoPoint
) {
    bike.connect()

    impl.createReservationAndJourney(
        bike,
        parkingSpotId,
        startingLocation
    )
}
