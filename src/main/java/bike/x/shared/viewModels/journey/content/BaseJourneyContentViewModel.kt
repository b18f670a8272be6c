/*
 * Backs the on-screen card for one journey: it turns the journey's live status, the nearest
 * in-range parking spot and the start spot's back-to-one flag into the status text and the action
 * button's title, icon and colours. Each source flow is collected eagerly in the view model's
 * coroutineScope, and the button flows all combine those same shared flows. A button press reads
 * the current status and resumes, pauses or finishes the ride, or removes a finished journey.
 * Subclasses supply the info items and the bottom text.
 */
package bike.x.shared.viewModels.journey.content

import bike.x.shared.models.AppVariant
import bike.x.shared.models.RectCorner
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey
import bike.x.shared.models.journey.FinishedJourneysActions
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.models.view.InfoItem
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.JourneysServiceImpl
import bike.x.shared.service.LocationService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.TargetStrings
import bike.x.shared.util.toGeoPoint
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.InitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * journeyRemover is only used to drop a journey that is already Finished, and navigator is only
 * used through its parent to open the damage report.
 */
abstract class BaseJourneyContentViewModel(
    val journeyInfo: JourneyInfo,
    val roundedCorners: List<RectCorner>,
    protected val journeyRemover: FinishedJourneysActions,
    private val navigator: JourneyRoutingNavigator
) : BaseViewModel(), KoinComponent {

    private val appVariant: AppVariant by inject()

    private val journeysService: JourneysService by inject()
    internal val parkingSpotsService: ParkingSpotsService by inject()
    private val locationService: LocationService by inject()
    protected val targetStrings: TargetStrings by inject()
    protected val colors: Colors by inject()
    protected val authService: UserAuthService by inject()
    protected val geoParkingSpotService: GeoParkingSpotService by inject()

    protected val journeyId: String = journeyInfo.journeyId

    /**
     * The null seed plus filterNotNull means journeyFlow never emits null, so firstOrNull on it
     * suspends until the first journey arrives instead of returning null early.
     */
    protected val journeyFlow = journeysService.journeyById(journeyId)
        .stateIn(coroutineScope, SharingStarted.Eagerly, null).filterNotNull()
    protected val closestParkingSpotStateFlow =
        geoParkingSpotService.firstInRangeParkingSpot.stateIn(coroutineScope, SharingStarted.Eagerly, null)
    /**
     * The status starts as Connecting, so every button flow shows its Pending look until the real
     * status arrives.
     */
    protected val journeyStatus = journeyFlow.flatMapLatest { it.status }
        .stateIn(coroutineScope, SharingStarted.Eagerly, Journey.JourneyStatus.Pending.Connecting)

    /**
     * Follows the start spot's backToOne flag and falls back to false when the lookup emits null.
     */
    private val isBackToOneJourney =
        journeyFlow.flatMapLatest { journey -> parkingSpotsService.parkingSpotByRef(journey.startParkingSpot) }
            .mapLatest { it?.backToOne ?: false }
            .stateIn(coroutineScope, SharingStarted.Eagerly, false)

    /**
     * Re-evaluated on each new journey or closest-spot change by resolving the start spot and
     * comparing uids. If both sides are null the comparison is true, but every button flow checks
     * spot == null before it reads this flag.
     */
    private val isJourneyStartingParkingSpot =
        journeyFlow.combine(closestParkingSpotStateFlow) { journey, spot ->
            val journeyStartParkingSpot =
                parkingSpotsService.parkingSpotByRef(journey.startParkingSpot).firstOrNull()
            journeyStartParkingSpot?.uid == spot?.uid
        }.stateIn(coroutineScope, SharingStarted.Eagerly, false)

    protected val bikeText: String = journeyInfo.bikeId
    protected val bikeLabelText =
        journeyFlow.flatMapLatest { it.bike }.mapLatest { bike -> bike?.name.orEmpty() }
    protected val statusLabelText = Strings.journeyLabelStatus.uppercase()
    /**
     * Pending statuses show a dash rather than a label.
     */
    protected open val statusText: Flow<String> = journeyStatus.mapLatest {
        when (it) {
            is Journey.JourneyStatus.Pending -> "-"
            is Journey.JourneyStatus.Riding -> Strings.journeyStatusRiding
            is Journey.JourneyStatus.Paused -> Strings.journeyStatusPaused
            is Journey.JourneyStatus.Finished -> Strings.journeyStatusEnded
        }
    }

    fun onButtonPressed() {
        coroutineScope.launch {
            // journeyStatus is a StateFlow, so this reads the current value without waiting. A
            // Pending status falls through every branch and nothing happens.
            val currentStatus = journeyStatus.firstOrNull() ?: return@launch
            if (currentStatus is Journey.JourneyStatus.Paused)
                resumeJourney()
            else if (currentStatus is Journey.JourneyStatus.Riding)
                finishOrPauseJourney()
            else if (currentStatus is Journey.JourneyStatus.Finished)
                journeyRemover.removeFinished(journeyId)
        }
    }

    /**
     * The button is enabled only while Riding or Paused.
     */
    open val isButtonEnabled =
        journeyStatus.mapLatest { it is Journey.JourneyStatus.Paused || it is Journey.JourneyStatus.Riding }
            .toInitializedObservable(false, coroutineScope)
    /**
     * While Riding, the title comes from this table. With no spot in range it reads pause. At a
     * back-to-one journey's own start spot it reads end. At any other spot it reads pause for
     * back-to-one journeys and end otherwise. For example, a back-to-one ride near a different
     * spot gets the pause title.
     */
    open val buttonTitle =
        combine(
            closestParkingSpotStateFlow, isJourneyStartingParkingSpot, isBackToOneJourney, journeyStatus
        ) { spot, isJourneyStartingParkingSpot, isBackToOneJourney, status ->
            when (status) {
                is Journey.JourneyStatus.Pending -> Strings.buttonPleaseWait
                is Journey.JourneyStatus.Riding ->
                    if (spot == null)
                        // The null from this branch is replaced by the pause title through the
                        // elvis at the end of the when, because every other branch already yields
                        // a non-null title.
                        null
                    else if (isBackToOneJourney && isJourneyStartingParkingSpot)
                        Strings.journeyEndButton
                    else if (isBackToOneJourney)
                        Strings.journeyPauseButton
                    else
                        Strings.journeyEndButton
                is Journey.JourneyStatus.Paused -> Strings.journeyUnlockButton
                else -> Strings.buttonPleaseWait
            } ?: Strings.journeyPauseButton
        }.toInitializedObservable(Strings.buttonPleaseWait, coroutineScope)

    /**
     * Follows the title table: finish goes with end and locked goes with pause. The inner elvis
     * makes the no-spot case locked. Pending and any other status show no icon.
     */
    open val buttonIcon =
        combine(
            closestParkingSpotStateFlow, journeyStatus, isJourneyStartingParkingSpot, isBackToOneJourney
        ) { spot, status, isJourneyStartingParkingSpot, isBackToOneJourney ->
            when (status) {
                is Journey.JourneyStatus.Pending ->
                    null
                is Journey.JourneyStatus.Riding ->
                    (if (spot == null)
                        null
                    else if (isBackToOneJourney && isJourneyStartingParkingSpot)
                        Images.finish
                    else if (isBackToOneJourney)
                        Images.locked
                    else
                        Images.finish) ?: Images.locked
                is Journey.JourneyStatus.Paused ->
                    Images.unlocked
                else ->
                    null
            }
        }.toInitializedObservable(null, coroutineScope)

    /**
     * Uses the same decision as the title: primary for end, pause colour for pause and for no spot
     * in range, unlock colour while Paused.
     */
    open val buttonColor =
        combine(
            closestParkingSpotStateFlow, journeyStatus, isJourneyStartingParkingSpot, isBackToOneJourney
        ) { spot, status, isJourneyStartingParkingSpot, isBackToOneJourney ->
            when (status) {
                is Journey.JourneyStatus.Pending ->
                    colors.background
                is Journey.JourneyStatus.Riding ->
                    if (spot == null)
                        null
                    else if (isBackToOneJourney && isJourneyStartingParkingSpot)
                        colors.primary
                    else if (isBackToOneJourney)
                        colors.pause
                    else
                        colors.primary
                is Journey.JourneyStatus.Paused ->
                    colors.unlock
                else ->
                    colors.primary
            } ?: colors.pause
        }.toInitializedObservable(colors.background, coroutineScope)

    /**
     * The initial value is onBackground, while a resolved Pending status gives onBackground3, so
     * the text colour can change once the first combined value arrives.
     */
    open val buttonTitleColor =
        combine(
            closestParkingSpotStateFlow, journeyStatus, isJourneyStartingParkingSpot, isBackToOneJourney
        ) { spot, status, isJourneyStartingParkingSpot, isBackToOneJourney ->
            when (status) {
                is Journey.JourneyStatus.Pending ->
                    colors.onBackground3
                is Journey.JourneyStatus.Riding ->
                    if (spot == null)
                        null
                    else if (isBackToOneJourney && isJourneyStartingParkingSpot)
                        colors.onPrimary
                    else if (isBackToOneJourney)
                        colors.onPause
                    else
                        colors.onPrimary
                is Journey.JourneyStatus.Paused ->
                    colors.onUnlock
                else ->
                    colors.onPrimary
            } ?: colors.onPause
        }.toInitializedObservable(colors.onBackground, coroutineScope)

    /**
     * A ride finishes only when a spot is in range and, for back-to-one journeys, that spot's uid
     * equals journey.startParkingSpot?.id. Otherwise it pauses. Example: start spot "A" and
     * closest spot "A" finishes; closest spot "B" pauses. This check reads the id directly,
     * whereas the button flows resolve the ref through parkingSpotsService.
     */
    private suspend fun finishOrPauseJourney() {
        val journey = journeyFlow.firstOrNull() ?: throw JourneysServiceImpl.JourneyException.InternalError
        val closestSpot = closestParkingSpotStateFlow.firstOrNull()
        val closestSpotId = closestSpot?.uid
        val isBackToOne = isBackToOneJourney.firstOrNull() ?: false
        val shouldFinish = when {
            closestSpotId == null -> false
            isBackToOne -> closestSpotId == journey.startParkingSpot?.id
            else -> true
        }
        if (shouldFinish)
            // The !! holds because shouldFinish is true only when closestSpotId is non-null.
            finishJourney(closestSpotId!!, journey)
        else {
            // When no location is known, the pause is skipped without any error.
            val knownLocation = locationService.getKnownLocationOrNull().first()
            knownLocation?.let { location -> journey.pause(location.toGeoPoint()) }
        }
    }

    /**
     * When the variant enables broken-bike reports, finishing goes through the damage-report
     * screen with the spot id instead of finishing here. If navigator.parent is null, nothing
     * happens.
     */
    private suspend fun finishJourney(parkingSpotId: String, journey: Journey) {
        if (appVariant.isReportBrokenBikeEnabled)
            navigator.parent?.navigate(
                HomeRoutingNavigator.RoutingState.DamageReport(journeyInfo, parkingSpotId)
            )
        else {
            // Finishing directly needs a known location; without one the journey stays as it is.
            val location = locationService.getKnownLocationOrNull().firstOrNull()?.toGeoPoint()
            if (location != null) journey.finishAt(parkingSpotId, location)
        }
    }

    /**
     * Resuming also needs a known location and does nothing without one. The journey is passed
     * both as the receiver and as the first argument.
     */
    private suspend fun resumeJourney() {
        val journey = journeyFlow.firstOrNull() ?: throw JourneysServiceImpl.JourneyException.InternalError
        locationService.getKnownLocationOrNull().first()?.toGeoPoint()
            ?.let { location -> journey.resume(journey, location) }
    }

    /**
     * Subclasses provide the journey details, the placeholder rows shown while loading, and the
     * bottom text.
     */
    abstract val infoItems: InitializedObservable<List<InfoItem>>
    abstract val skeletonInfoItems: List<InfoItem>
    abstract val bottomText: FlowInitializedObservable<String>

}
