/*
 * Emits the user's most recently updated journey in any document state, but only while its
 * subscription is among userClientSubs; otherwise it emits null.
 */
package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.JourneyData
import bike.x.shared.models.data.User

import dev.gitlive.firebase.firestore.orderBy
import com.google.firebase.firestore.Query

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest

internal fun JourneysServiceImpl.lastJourneyForUser(user: User): Flow<Journey?> =
    firestoreService.fetchCollectionSnapshot<JourneyData>(
        FirestoreService.Category.Journeys(user.uid),
        DocumentState.ANY
    ) {
        // Sorting newest first on the update timestamp and keeping one document means firstOrNull
        // gives the latest journey, or null when none exist.
        orderBy(
            FirestoreService.Field.UPDATED_TIMESTAMP.value,
            Query.Direction.DESCENDING
        ).limit(1)
    }.mapLatest { journeys ->
        journeys.firstOrNull()?.let(::Journey)
    }.combine(userClientSubs) { lastJourney, subscriptions ->
        lastJourney?.takeIf { journey -> subscriptions.any { it.uid == journey.subscriptionID } }
    }
