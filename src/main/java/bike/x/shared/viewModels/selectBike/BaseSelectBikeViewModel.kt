/*
 * Backs a screen where the user types a bike number at one parking spot and unlocks that bike to
 * start a journey. The parking spot flow yields the spot's bikes, and the typed number is matched
 * against them to give the selected bike. Subclasses supply selectionState, from which the
 * screen's flags and texts are derived. Pressing unlock marks the selection pending, registers the
 * bike as a pending journey and starts it. It then waits for the journey repository before routing
 * to the active journey, and resets the pending flag if any step throws.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.BikeType
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.view.InfoItem
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.UserAuthService

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.StateFlowInitializedSubject
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedSubject
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager
import com.splendo.kaluga.resources.Image

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Subclasses must provide selectionState. When editTextFocusHandler is null, showKeyboard and
 * hideKeyboard do nothing.
 */
abstract class BaseSelectBikeViewModel(
    val parkingSpotId: String,
    private val editTextFocusHandler: FocusHandler? = null,
    private val navigator: ParkingSpotRoutingNavigator,
    keyboardManagerBuilder: KeyboardManager.Builder
) : BaseViewModel(), KoinComponent {

    /**
     * Length of a complete bike number. formatInput cuts input to this length, and bike only looks
     * up numbers of exactly this length.
     */
    val bikeIdDigitCount = 4

    /**
     * Created on the view model's own coroutineScope.
     */
    protected val keyboardManager = keyboardManagerBuilder.create(coroutineScope)

    protected val authService: UserAuthService by inject()
    protected val subscriptionsService: SubscriptionsService by inject()
    protected val journeysService: JourneysService by inject()
    protected val journeyChanges: ActiveJourneysStateRepo by inject()
    protected val parkingSpotService: ParkingSpotsService by inject()

    /**
     * Null values are dropped, so anything reading this flow, including parkingSpot.first() during
     * unlock, suspends until a spot is present.
     */
    protected val parkingSpot: Flow<ParkingSpot> = parkingSpotService.parkingSpot(parkingSpotId).filterNotNull()

    /**
     * The bikes at the spot, followed anew on each parking spot update; work on an older spot is
     * cancelled.
     */
    protected val availableBikes: Flow<List<Bike>> = parkingSpot.transformLatest { spot ->
        emitAll(spot.bikesFlow)
    }

    val buttonIcon: Image = Images.unlocked
    val titleText = Strings.selectBikeConnectTitle
    val notAvailableText = Strings.selectBikeNotAvailableTitle

    /**
     * Holds the typed text. The collector in init rewrites it to its formatted form.
     */
    protected val bikeNumberStateFlow = MutableStateFlow("")
    val bikeNumber: StateFlowInitializedSubject<String> = bikeNumberStateFlow.toInitializedSubject(coroutineScope)

    // Only a complete bike number is looked up among the available bikes
    val bike: Flow<Bike?> = bikeNumberStateFlow.filter { it.length == bikeIdDigitCount }.combine(availableBikes) { uid, bikes ->
        bikes.firstOrNull { it.uid == uid }
    }

    /**
     * Defaults to a single empty list. Subclasses may override it to show billing details.
     */
    open val billingInfoItems: FlowInitializedObservable<List<InfoItem>> =
        flowOf(emptyList<InfoItem>()).toInitializedObservable(emptyList(), coroutineScope)

    /**
     * Set in onWillUnlock and cleared only when unlocking throws, so after a successful start it
     * stays true.
     */
    private val _isSelectionPending = MutableStateFlow(false)
    val isSelectionPending = _isSelectionPending.toInitializedObservable(false, coroutineScope)

    /**
     * The button shows the selecting text while a selection is pending and the connect text
     * otherwise.
     */
    val buttonTitle = _isSelectionPending.mapLatest { pending ->
        if (pending) {
            Strings.selectBikeSelectingButton
        } else {
            Strings.selectBikeConnectButton
        }
    }.toInitializedObservable(Strings.selectBikeConnectButton, coroutineScope)

    /**
     * Writing the formatted value triggers this collector once more, but that value is already
     * formatted, so the equality check stops any further write. For example, "1a2345" is written
     * back as "1234".
     */
    init {
        coroutineScope.launch {
            bikeNumberStateFlow.collect {
                val formatted = formatInput(it)
                if (formatted != it) {
                    bikeNumberStateFlow.value = formatted
                }
            }
        }
    }

    /**
     * The keyboard is shown again on every resume, not only on the first.
     */
    override fun onResume(scope: CoroutineScope) {
        super.onResume(scope)
        showKeyboard()
    }

    override fun onCleared() {
        super.onCleared()
        keyboardManager.hide()
    }

    /**
     * Each state drives the flags and texts below.
     */
    protected abstract val selectionState: Flow<SelectionState>

    /**
     * Like the other getters below, each access builds a new observable that collects
     * selectionState again on coroutineScope.
     */
    val isSelectionUnavailable: FlowInitializedObservable<Boolean>
        get() = selectionState.mapLatest { state ->
            state is SelectionState.NotAvailable
        }.toInitializedObservable(false, coroutineScope)

    val isSelectionAvailable: FlowInitializedObservable<Boolean>
        get() = selectionState.mapLatest { state -> state is SelectionState.Available }
            .toInitializedObservable(false, coroutineScope)

    /**
     * Only Available states pass the filter, so the text is "" until the first one arrives and
     * then keeps the last bike's type when the state moves to another case.
     */
    val bikeTypeText: FlowInitializedObservable<String>
        get() = selectionState.filterIsInstance<SelectionState.Available>().mapLatest { state ->
            state.bike.type.localizedValue()
        }.toInitializedObservable("", coroutineScope)

    /**
     * Empty and Available fall into the else branch and give an empty note.
     */
    val notesText: FlowInitializedObservable<String>
        get() = selectionState.mapLatest { state ->
            when (state) {
                is SelectionState.NotAvailable -> Strings.selectBikeNotAvailableText
                is SelectionState.MaxBookingsForTypeReached -> "select_bike_max_booking_for_type_reached"
                is SelectionState.NoBookingForType -> "select_bike_no_booking_for_type"
                else -> ""
            }
        }.toInitializedObservable("", coroutineScope)

    /**
     * The when has no else branch, so adding a SelectionState subclass requires a new branch here.
     */
    val bottomText: FlowInitializedObservable<String>
        get() = selectionState.mapLatest { state ->
            when (state) {
                is SelectionState.Empty -> Strings.selectBikeBottomText
                is SelectionState.NotAvailable -> Strings.selectBikeNotAvailableBottomText
                is SelectionState.Available -> ""
                is SelectionState.MaxBookingsForTypeReached -> ""
                is SelectionState.NoBookingForType -> ""
            }
        }.toInitializedObservable("", coroutineScope)

    /**
     * Any Exception from the unlock steps resets the pending flag and skips navigation. If
     * navigator.parent is null, nothing is navigated after a successful start.
     */
    fun onSelectAndUnlockPressed() {
        coroutineScope.launch {
            hideKeyboard()
            try {
                unlockBikeAndStartJourney()
            } catch (e: Exception) {
                // No bike to unlock, or the start failed: the selection can be made again.
                _isSelectionPending.value = false
                return@launch
            }
            // Suspends until the repository emits its first value, so navigation happens only
            // after that.
            journeyChanges.isNewAddition().first()
            navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.ActiveJourney)
        }
    }

    /**
     * Returns the parent to the active journey if that was its previous state. Otherwise this
     * navigator goes back to its own previous state, or to Root when there is none.
     */
    fun onClosePressed() {
        when (val previous = navigator.parent?.previousRoutingState?.value) {
            is HomeRoutingNavigator.RoutingState.ActiveJourney -> {
                navigator.parent?.navigate(previous)
            }
            else -> {
                navigator.navigate(navigator.previousRoutingState.value ?: ParkingSpotRoutingNavigator.RoutingState.Root)
            }
        }
    }

    private suspend fun unlockBikeAndStartJourney() {
        onWillUnlock()
        // firstOrNull yields null when the first bike value is null, meaning no available bike
        // matched the number, and that case is turned into NoBikeException.
        val bike = bike.firstOrNull() ?: throw Journey.JourneyException.NoBikeException()
        // Uses the location of the first spot emitted.
        val location = parkingSpot.first().location.geopoint
        // The uid is added as pending before the journey is started, and dropped again if the start fails.
        journeyChanges.addPending(bike.uid)
        // On failure the exception is rethrown after cleanup, so onSelectAndUnlockPressed still
        // sees it and resets the pending flag.
        runCatching { journeysService.start(bike, parkingSpotId, location) }.onFailure { journeyChanges.removePending(bike.uid) }.getOrThrow()
    }

    private fun onWillUnlock() {
        _isSelectionPending.value = true
    }

    /**
     * Does nothing when no focus handler was given.
     */
    fun showKeyboard() {
        editTextFocusHandler?.let { keyboardManager.show(it) }
    }

    private fun hideKeyboard() {
        editTextFocusHandler?.let {
            keyboardManager.hide()
        }
    }

    /**
     * Keeps only digits, then the first four. For example, "12-34-5" becomes "1234", which is
     * complete and can match a bike's uid.
     */
    internal fun formatInput(input: String): String = input.filter { it.isDigit() }.take(bikeIdDigitCount)

    /**
     * The states that subclasses emit through selectionState. Available carries the matched bike,
     * and the two booking states carry the bike type concerned.
     */
    protected sealed class SelectionState {
        object Empty : SelectionState()
        object NotAvailable : SelectionState()
        data class Available(val bike: Bike) : SelectionState()
        data class MaxBookingsForTypeReached(val bikeType: BikeType) : SelectionState()
        data class NoBookingForType(val bikeType: BikeType) : SelectionState()
    }
}
