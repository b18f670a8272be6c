/*
 * Pauses a journey by taking the first bike its flow emits and calling lock(true) on it, then
 * appending a PAUSED status update at the current location to a copy of the journey's status
 * history. It then runs a Firestore batch that writes the location and that history, so the lock
 * comes before the write.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Journey
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull

internal class PauseScopeAction(
    private val journey: Journey,
    private val impl: JourneysServiceImpl,
    private val currentLocation: GeoPoint
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bike = journey.bike.firstOrNull() ?: throw Journey.JourneyException.NoBikeException()

        debug("Pausing journey for $bike")
        bike.lock(true)
        // If the journey has no status list, this stays null and no PAUSED entry is recorded.
        val statusUpdates = journey.statusUpdates?.toMutableList()
        statusUpdates?.add(
            Journey.StatusUpdate(
                location = currentLocation,
                status = Journey.StatusUpdate.StatusUpdates.PAUSED,
                timestampLocal = Timestamp.now()
            )
        )
        with(impl) {
            firestoreService.batch(PauseBatchAction(journey, currentLocation, statusUpdates))
        }
        debug("Locked")
    }

}
