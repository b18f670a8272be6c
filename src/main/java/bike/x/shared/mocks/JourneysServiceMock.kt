/*
 * Every read flow is built from the one journeys state flow, so setting journeys.value re-emits to
 * all collectors. The suspend actions never touch that list, so a test that needs a started or
 * finished journey must set the list itself.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.JourneysService
import dev.gitlive.firebase.firestore.GeoPoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.mapLatest

/**
 * Answers from the journeys passed in, all of them active; tests replace the list through journeys.
 * The journey actions change nothing.
 */
class JourneysServiceMock(
    _journeys: List<Journey>
) : JourneysService {
    /**
     * A StateFlow skips a value equal to the current one, so assigning an equal list emits
     * nothing.
     */
    val journeys: MutableStateFlow<List<Journey>> = MutableStateFlow(_journeys)

    override val activeJourneys: Flow<List<Journey>> = journeys

    override val journeyChanges: Flow<FirestoreService.ActiveToRemovedDocuments<Journey>> =
        journeys.mapLatest { FirestoreService.ActiveToRemovedDocuments(it, emptyList()) }

    /**
     * Emits null while no journey has that uid; with duplicate uids the first in list order wins.
     */
    override fun journeyById(journeyId: String): Flow<Journey?> =
        journeys.mapLatest { list -> list.find { it.uid == journeyId } }

    /**
     * Last in list order, not latest by time; null for an empty list.
     */
    override val lastJourney: Flow<Journey?> = journeys.mapLatest { it.lastOrNull() }

    override suspend fun start(bike: Bike, parkingSpotId: String, startingLocation: GeoPoint) {
        // noop
    }

    override suspend fun pause(journey: Journey, currentLocation: GeoPoint) {
        // noop
    }

    override suspend fun resume(bike: Bike, journey: Journey, currentLocation: GeoPoint) {
        // noop
    }

    override suspend fun finish(journey: Journey, bike: Bike, parkingSpotId: String, finishingLocation: GeoPoint, bikeHadDefect: Boolean, bikeDefect: String?) {
        // noop
    }
}
