/*
 * Resumes a journey by unlocking the bike, appending an ACTIVE status at the current location,
 * then batch-writing the new location and statuses.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey

import com.splendo.kaluga.logging.debug

import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.Timestamp

internal suspend fun JourneysServiceImpl.resumeJourney(bike: Bike, journey: Journey, currentLocation: GeoPoint) {
    debug("Resuming journey for $bike")
    // If statusUpdates is null, the add is skipped and the copied data keeps a null list.
    val updatedStatuses = journey.statusUpdates?.toMutableList()
    // Unlocking first means a thrown failure stops before anything is written.
    bike.unlock()  // Unlock the bike first
    updatedStatuses?.add(
        Journey.StatusUpdate(
            location = currentLocation,
            status = Journey.StatusUpdate.StatusUpdates.ACTIVE,
            timestampLocal = Timestamp.now()
        )
    )
    // Update the state of the journey as active (unlocked)
    firestoreService.batch {
        update(
            FirestoreService.Category.Journeys(""),
            journey.data.copy(
                currentLocation = currentLocation,
                statusUpdates = updatedStatuses
            )
        )
        commit()
    }
    debug("Unlocked")
}
