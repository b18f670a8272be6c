package bike.x.shared.service

import bike.x.shared.models.data.Journey
import dev.gitlive.firebase.firestore.GeoPoint

/**
 * statusUpdates is written as given; it is null when the journey had no list.
 */
internal class PauseBatchAction(private val journey: Journey, private val currentLocation: GeoPoint, private val statusUpdates: List<Journey.StatusUpdate>?): suspend (FirestoreBatch) -> Unit {
    override suspend fun invoke(batch: FirestoreBatch) {
        // Writes the document by its ID and stamps the updated timestamp field
        batch.update(
            FirestoreService.Category.Journeys(""),
            journey.data.copy(currentLocation = currentLocation, statusUpdates = statusUpdates)
        )
        // The batch is committed here, so the update is sent as soon as this action runs.
        batch.commit()
    }
}
