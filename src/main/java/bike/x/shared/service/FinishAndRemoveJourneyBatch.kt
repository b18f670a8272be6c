/*
 * Queues the writes that close a journey and park its bike on one Firestore batch, then commits
 * them together. The journey gets a FINISHED status entry, its end location and parking spot, and
 * is then written again as inactive. The bike is either marked broken with its defect or given the
 * new parking spot. All writes are queued before the single commit at the end.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.BikeStatus
import bike.x.shared.models.data.Journey
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.Timestamp

internal suspend fun FirestoreBatch.finishAndRemoveJourneyBatch(
    journey: Journey,
    finishingLocation: GeoPoint,
    parkingSpotReference: DocumentReference,
    isBikeDamaged: Boolean,
    bike: Bike,
    bikeDefect: String?
) {
    // If the journey has no status update list, this stays null and no FINISHED entry is added.
    val statusUpdates = journey.statusUpdates?.toMutableList()
    statusUpdates?.add(
        Journey.StatusUpdate(finishingLocation, Journey.StatusUpdate.StatusUpdates.FINISHED, Timestamp.now())
    )

    val finishedJourney = journey.data.copy(
        endLocation = finishingLocation,
        statusUpdates = statusUpdates
    ).also {
        it.endParkingSpot = parkingSpotReference
    }
    update(FirestoreService.Category.Journeys(""), finishedJourney)

    // Built from the finished copy, so the second write still carries the end location, parking
    // spot and FINISHED entry.
    val removedJourney = finishedJourney.copy(
        deactivationTimestamp = Timestamp.now()
    ).also {
        it.active = false
    }
    // The extra field pairs set both timestamps from the server clock rather than from the
    // device's Timestamp.now().
    update(
        FirestoreService.Category.Journeys(""), removedJourney, false,
        FirestoreService.Field.DEACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
        FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp
    )

    if (isBikeDamaged) {
        // A broken bike keeps the spot only as its last one; its parking spot field is deleted
        val updatedBike = bike.data.copy(
            lastParkingSpot = parkingSpotReference,
            status = BikeStatus.BROKEN.value,
            defect = bikeDefect
        )
        update(FirestoreService.Category.Bikes(""), updatedBike, false, FirestoreService.Field.PARKING_SPOT.value to FieldValue.delete)
    } else {
        // An undamaged bike keeps its current status and defect values from its data.
        val updatedBike = bike.data.copy(
            parkingSpot = parkingSpotReference
        )
        update(FirestoreService.Category.Bikes(""), updatedBike)
    }

    commit()
    debug("Finished $journey")
}
