package bike.x.shared.service

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import dev.gitlive.firebase.firestore.GeoPoint
import kotlinx.coroutines.flow.Flow

/**
 * Each state change takes a GeoPoint for where it happens; resume and finish also take the Bike
 * involved, and finish records whether it had a defect.
 */
interface JourneysService {
    /**
     * The user's active journeys
     */
    val activeJourneys: Flow<List<Journey>>
    /**
     * Listens for all journey changes
     */
    val journeyChanges: Flow<FirestoreService.ActiveToRemovedDocuments<Journey>>

    /**
     * Listens for a specific journey with given [journeyId]
     */
    fun journeyById(journeyId: String): Flow<Journey?>

    /**
     * Get's the last [Journey] the current [User] participated in
     */
    val lastJourney: Flow<Journey?>

    /**
     * Starts a new [Journey] for a [User], [Bike], and [parkingSpotId]
     */
    suspend fun start(bike: Bike, parkingSpotId: String, startingLocation: GeoPoint)

    /**
     * Pauses an ongoing journey
     */
    suspend fun pause(journey: Journey, currentLocation: GeoPoint)

    /**
     * Resumes a paused journey
    */
    suspend fun resume(bike: Bike, journey: Journey, currentLocation: GeoPoint)

    /**
     * Ends an ongoing journey
     */
    suspend fun finish(journey: Journey, bike: Bike, parkingSpotId: String, finishingLocation: GeoPoint, bikeHadDefect: Boolean, bikeDefect: String?)
}
