/*
 * Counts the active journeys by their current status and exposes, for each of riding, paused and
 * pending, a visibility flag and a count text for the view. The journey list is followed with
 * flatMapLatest, and every journey's own status flow is combined, so a status change in any one
 * journey recounts all three. The title is a fixed string.
 */
package bike.x.shared.viewModels.home.topBanner.row

import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey
import bike.x.shared.service.JourneysService
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.inject

/**
 * The row of the active journeys, with the number of bikes that are riding (opened), paused
 * (closed) or between the two (pending).
 */
abstract class BaseActivityBannerJourneyItemViewModel(
    isSelected: Flow<Boolean>,
    onSelected: (BaseActivityBannerItemViewModel) -> Unit,
) : BaseActivityBannerItemViewModel("JourneyView", isSelected, onSelected) {

    /**
     * Protected so that subclasses reuse the same service, for instance to total the fees of the
     * same active journeys.
     */
    protected val journeysService: JourneysService by inject()

    /**
     * An empty journey list short-circuits to an empty status list, because combine over no flows
     * would not emit. With the empty list all three counts become 0 and every badge hides.
     */
    private val statuses: Flow<List<Journey.JourneyStatus>> = journeysService.activeJourneys.flatMapLatest { journeys ->
        if (journeys.isEmpty()) flowOf(emptyList()) else combine(journeys.map { it.status }) { it.toList() }
    }

    private val openedLocksCount = statuses.mapLatest { list -> list.count { it is Journey.JourneyStatus.Riding } }
    private val closedLocksCount = statuses.mapLatest { list -> list.count { it is Journey.JourneyStatus.Paused } }
    private val pendingLocksCount = statuses.mapLatest { list -> list.count { it is Journey.JourneyStatus.Pending } }

    override val titleLabelText: FlowInitializedObservable<String> =
        flowOf(Strings.activityBannerJourneyTitle).toInitializedObservable(Strings.activityBannerJourneyTitle, coroutineScope)

    /**
     * Each badge shows only when its count is above 0. For example, statuses [Riding, Riding,
     * Paused] give the texts "2", "1", "0" and the visibility values true, true, false.
     */
    val isOpenedLocksVisible = openedLocksCount.mapLatest { it > 0 }.toInitializedObservable(false, coroutineScope)
    val openedLocksCountText = openedLocksCount.mapLatest { "$it" }.toInitializedObservable("", coroutineScope)
    val isClosedLocksVisible = closedLocksCount.mapLatest { it > 0 }.toInitializedObservable(false, coroutineScope)
    val closedLocksCountText = closedLocksCount.mapLatest { "$it" }.toInitializedObservable("", coroutineScope)
    val isPendingLocksVisible = pendingLocksCount.mapLatest { it > 0 }.toInitializedObservable(false, coroutineScope)
    val pendingLocksCountText = pendingLocksCount.mapLatest { "$it" }.toInitializedObservable("", coroutineScope)
}
