/*
 * Folds each emission of journeysService.journeyChanges into one StateFlow of journey entries,
 * collected from init on the given context. Callers call addPending before a bike's journey
 * appears. The first emission holding an unfinished journey for that bike publishes it as
 * newAddition and drops the bike from the pending set. Finished entries leave the list only
 * through removeFinished or removeAllFinished.
 */
package bike.x.shared.models.journey

import bike.x.shared.service.JourneysService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.CoroutineContext

/**
 * Follows the user's active journeys. A journey that ends stays listed as finished until it is removed, and a
 * journey started for a pending bike is reported once as the new addition.
 */
class ActiveJourneysStateRepo(
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate,
) : FinishedJourneysActions, CoroutineScope, KoinComponent {

    private val journeysService: JourneysService by inject()

    /**
     * Bike ids waiting for their journey; an id stays here until a matching unfinished journey
     * arrives or removePending is called.
     */
    private val pendingBikeIds = MutableStateFlow(emptySet<String>())
    private val state = MutableStateFlow(JourneyChangesData(emptyList(), null))

    val journeys: Flow<JourneyChangesData> = state

    init {
        launch {
            journeysService.journeyChanges.collect { changes ->
                val active = changes.active.map { JourneyInfo(it, !it.isActive) }
                // Removed journeys are kept as finished; associateBy keeps the last entry per id,
                // so a journey that is both active and removed ends up finished.
                val removed = changes.removed.map { JourneyInfo(it, true) }
                val newAddition = active.firstOrNull { it.bikeId in pendingBikeIds.value && !it.isFinished() }
                newAddition?.let { added -> pendingBikeIds.update { it - added.bikeId } }
                state.update { current ->
                    // Changed journeys keep their place; new ones are added at the end.
                    val changed = (active + removed).associateBy { it.journeyId }
                    val kept = current.journeyInfos.map { changed[it.journeyId] ?: it }
                    // Example: current [A, B], active [C], removed [A] gives [A finished, B, C].
                    JourneyChangesData(kept + changed.values.filter { info -> kept.none { it.journeyId == info.journeyId } }, newAddition)
                }
            }
        }
    }

    fun addPending(bikeUid: String) {
        pendingBikeIds.update { it + bikeUid }
    }

    fun removePending(bikeUid: String) {
        pendingBikeIds.update { it - bikeUid }
    }

    fun isNewAddition(): Flow<JourneyInfo> = state.mapNotNull { it.newAddition }

    /**
     * Only a finished entry with that id goes. Here and in removeAllFinished, newAddition is reset
     * to null so isNewAddition does not emit the same journey again for this list change.
     */
    override fun removeFinished(journeyId: String) {
        state.update { current ->
            JourneyChangesData(current.journeyInfos.filterNot { it.journeyId == journeyId && it.isFinished() }, null)
        }
    }

    fun removeAllFinished() {
        state.update { current -> JourneyChangesData(current.journeyInfos.filterNot { it.isFinished() }, null) }
    }
}
