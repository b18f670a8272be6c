package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapLatest

context(impl: JourneysServiceImpl)
private suspend fun FlowCollector<List<Journey>>.journeyChangesFlow(user: User) {
    val firestoreService = impl.firestoreService
    val flow =
        firestoreService
            .fetchCollectionChangesSnapshot<Journey>(
                FirestoreService.Category.Journeys(user.uid),
                DocumentState.ACTIVE
            )
            .mapLatest { journeys -> journeys.toList() }
    // Emits nothing until both the journeys snapshot and userClientSubs have produced a value.
    // Each emitted list puts the userClientSubs entries before the journeys.
    combine(flow, impl.userClientSubs) { journey, list ->
        list + journey
    }.let {
        emitAll(it)
    }
}
