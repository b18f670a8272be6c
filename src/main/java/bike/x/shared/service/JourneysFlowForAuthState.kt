package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.JourneyData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

/**
 * mapLatest cancels an unfinished mapping when a newer snapshot arrives, so stale lists are
 * dropped.
 */
internal fun JourneysServiceImpl.journeysForAuthState(state: AuthUserState): Flow<List<Journey>> = when (state) {
    is AuthUserState.LoggedIn -> firestoreService.fetchCollectionSnapshot<JourneyData>(
        FirestoreService.Category.Journeys(state.user.uid),
        DocumentState.ACTIVE
    ).mapLatest { journeys ->
        journeys.map(::Journey)
    }

    // A single empty list, so collectors still get a value.
    AuthUserState.NotLoggedIn -> flowOf(emptyList())
}
