/*
 * Drives the damage-report flow shown when a journey ends. Every visibility flag and route state
 * here is derived from the navigator's routing state, so the view observes them while all moves go
 * through the navigator. finishJourney sends the finish request with the current location and
 * defect, then starts watching the journey's status. That watcher moves the screen to the locking
 * instructions, back out of them, or up to the parent navigator once the journey is finished. The
 * two mutable fields are shared between finishJourney and that watcher.
 */
package bike.x.shared.viewModels.damageReport

import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.JourneysService
import bike.x.shared.service.LocationService
import bike.x.shared.util.toGeoPoint
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ReportDamageViewModel(
    override val journeyInfo: JourneyInfo,
    override val parkingSpotId: String,
    override val defect: String?,
    override val navigator: DamageReportRoutingNavigator
) : BaseDamageReportViewModel(journeyInfo, parkingSpotId, defect, navigator), KoinComponent {

    /**
     * Set only when a Locking status opens the instructions, so a later Riding status goes back
     * only if it interrupted those instructions.
     */
    private var displayingInstructions = false
    /**
     * Holds the single status watcher; finishJourney cancels it before starting another, so
     * repeated calls do not stack observers.
     */
    private var observeJourneyJob: Job? = null
    private val journeysService: JourneysService by inject()
    private val locationService: LocationService by inject()

    /**
     * Each flag starts false, then follows whether the current routing state is of its type.
     */
    val isRootVisible: FlowInitializedObservable<Boolean> =
        navigator.routingState.mapLatest { it is DamageReportRoutingNavigator.RoutingState.Root }
            .toInitializedObservable(false, coroutineScope)
    val isAddDefectVisible: FlowInitializedObservable<Boolean> =
        navigator.routingState.mapLatest { it is DamageReportRoutingNavigator.RoutingState.AddDefect }
            .toInitializedObservable(false, coroutineScope)
    val isFinishReportVisible: FlowInitializedObservable<Boolean> =
        navigator.routingState.mapLatest { it is DamageReportRoutingNavigator.RoutingState.FinishReport }
            .toInitializedObservable(false, coroutineScope)
    val areLockingInstructionsVisible: FlowInitializedObservable<Boolean> =
        navigator.routingState.mapLatest { it is DamageReportRoutingNavigator.RoutingState.Instructions }
            .toInitializedObservable(false, coroutineScope)
    /**
     * These keep the last matching route and start from one built from this journey and parking
     * spot, so each subview has data before its route is first entered.
     */
    val addDefectState = navigator.routingState.filterIsInstance<DamageReportRoutingNavigator.RoutingState.AddDefect>()
        .toInitializedObservable(DamageReportRoutingNavigator.RoutingState.AddDefect(journeyInfo, parkingSpotId), coroutineScope)
    val finishReportState = navigator.routingState.filterIsInstance<DamageReportRoutingNavigator.RoutingState.FinishReport>()
        .toInitializedObservable(DamageReportRoutingNavigator.RoutingState.FinishReport(journeyInfo, parkingSpotId), coroutineScope)
    val lockInstructionsState = navigator.routingState.filterIsInstance<DamageReportRoutingNavigator.RoutingState.Instructions>()
        .toInitializedObservable(DamageReportRoutingNavigator.RoutingState.Instructions(journeyInfo), coroutineScope)

    val title: String = Strings.reportDamageStepOneTitle

    val description: String = Strings.reportDamageStepOneDescription

    val positiveButton: String = Strings.reportDamageStepOnePositiveButton

    val negativeButton: String = Strings.reportDamageStepOneNegativeButton

    /**
     * The finish request and the status watcher run as separate coroutines, so the watcher starts
     * even when the finish request is dropped.
     */
    fun finishJourney(isBikeDamaged: Boolean) {
        coroutineScope.launch {
            val knownLocation = locationService.getKnownLocationOrNull().firstOrNull()
            // Without a known location the journey is not finished, and nothing is reported to the
            // view.
            val geoPoint = knownLocation?.toGeoPoint() ?: return@launch
            // Waits for the first non-null journey. A defect chosen on the finish-report route
            // wins; the constructor's defect is used when that route is not current or holds none.
            journeysService.journeyById(journeyInfo.journeyId).filterNotNull().first()
                .finishAt(
                    parkingSpotId,
                    geoPoint,
                    isBikeDamaged,
                    (navigator.routingState.value as? DamageReportRoutingNavigator.RoutingState.FinishReport)?.defect ?: defect
                )
        }
        observeJourneyJob?.cancel()
        observeJourneyJob = coroutineScope.launch {
            observeJourneyStatus(journeyInfo)
        }
    }

    private suspend fun observeJourneyStatus(journeyInfo: JourneyInfo) {
        journeysService.journeyById(journeyInfo.journeyId)
            .filterNotNull()
            .flatMapLatest {
                it.status
            }.filter { status ->
                status == Journey.JourneyStatus.Finished
                        || status == Journey.JourneyStatus.Pending.Locking
                        || status == Journey.JourneyStatus.Riding
            }.distinctUntilChanged()
            .collectLatest {
                // Repeats are removed, so each status acts once per change: Locking then Riding
                // shows the instructions and then goes back, while Riding without an earlier
                // Locking does nothing.
                if (it == Journey.JourneyStatus.Finished) {
                    // If there is no parent navigator, nothing is navigated.
                    navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.ActiveJourney)
                } else if (it == Journey.JourneyStatus.Pending.Locking) {
                    displayingInstructions = true
                    navigator.navigate(DamageReportRoutingNavigator.RoutingState.Instructions(this.journeyInfo))
                } else if (it == Journey.JourneyStatus.Riding && displayingInstructions) {
                    displayingInstructions = false
                    onBackPressed()
                }
            }
    }

    /**
     * Next moves to adding a defect for the same journey and parking spot.
     */
    override fun onNextPressed() {
        navigator.navigate(DamageReportRoutingNavigator.RoutingState.AddDefect(journeyInfo, parkingSpotId))
    }
}
