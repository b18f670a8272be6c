package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.JourneyData
import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.take

context(impl: JourneysServiceImpl)
internal suspend fun FlowCollector<FirestoreService.ActiveToRemovedDocuments<Journey>>.journeyChangesFlow(user: User) {
    val firestoreService = impl.firestoreService
    val flow =
        firestoreService
            .fetchCollectionChangesSnapshot<JourneyData>(
                FirestoreService.Category.Journeys(user.uid),
                DocumentState.ACTIVE
            )
            .mapLatest { journeys -> journeys.map(::Journey) }
    // Emits nothing until both the journeys snapshot and userClientSubs have produced a value;
    // only the first subscriptions count, so a later change to them repeats no journey change.
    combine(flow, impl.userClientSubs.take(1)) { journey, _ ->
        journey
    }.let {
        emitAll(it)
    }
}
