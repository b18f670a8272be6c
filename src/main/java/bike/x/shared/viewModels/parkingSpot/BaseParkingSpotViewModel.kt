/*
 * Builds the shared state and actions for one parking spot's detail screen: it loads the spot by
 * id into a state flow and derives the name, address, description, distance, bike count and
 * select-bike visibility from it. Services come from Koin injection, and subclasses supply the
 * action button, the bottom label and what a bike action does. The spot flow and the inside-spot
 * flow start eagerly in coroutineScope at construction, so they collect before any view binds.
 * Back handling reads the navigator's current and previous states, then either moves between
 * parking spot routes or hands control to the parent home navigator.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.AppVariant
import bike.x.shared.models.AppVariantType
import bike.x.shared.models.Strings
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.view.ParkingSpotButton
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.LocationService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.asDistance
import bike.x.shared.util.distanceTo

import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.InitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.location.Location
import com.splendo.kaluga.resources.Image

import kotlin.math.roundToInt

import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.ext.getFullName

/**
 * Subclasses must provide actionButton, bottomLabelText and handleBikeAction; the rest is shared.
 */
abstract class BaseParkingSpotViewModel(
    val parkingSpotId: String,
    val navigator: ParkingSpotRoutingNavigator = ParkingSpotRoutingNavigator(),
    val alertBuilder: BaseAlertPresenter.Builder,
    val hudBuilder: BaseHUD.Builder,
) : BaseViewModel(), KoinComponent {

    /**
     * Work launched here runs on one dedicated thread named after the concrete class. It is still
     * cancelled together with coroutineScope, and the thread is released when the view model is
     * cleared.
     */
    private val backgroundDispatcher = newSingleThreadContext(this::class.getFullName())
    val backgroundScope = coroutineScope + backgroundDispatcher

    // Services
    val appVariant: AppVariant by inject()
    internal val colors: Colors by inject()
    internal val authService: UserAuthService by inject()
    internal val externalAppService: ExternalAppHandler by inject()
    internal val locationService: LocationService by inject()
    internal val geoParkingSpotService: GeoParkingSpotService by inject()
    internal val parkingSpotsService: ParkingSpotsService by inject()
    internal val journeysService: JourneysService by inject()

    // Flows
    internal val parkingSpotStateFlow = parkingSpotsService.parkingSpot(parkingSpotId).stateIn(coroutineScope, SharingStarted.Eagerly, null)
    /**
     * flatMapLatest follows the geofence flow for the current spot's uid and drops the old one
     * when the spot changes; while the spot is still null it reports false.
     */
    internal val isInsideParkingSpotSharedFlow: StateFlow<Boolean> = parkingSpotStateFlow.flatMapLatest {
        it?.let { spot -> geoParkingSpotService.isInside(spot.uid) } ?: flowOf(false)
    }.stateIn(coroutineScope, SharingStarted.Eagerly, false)
    /**
     * Starts null, so hasAccess and shouldNotPay both yield false until a subscription is set.
     */
    internal val userSubscription = MutableStateFlow<Subscription?>(null)
    internal val activeJourneysFlow = journeysService.activeJourneys
    /**
     * Comparing with true turns a null subscription or a null canBeUsed into false.
     */
    internal val hasAccess = userSubscription.mapLatest { it?.canBeUsed == true }
    /**
     * shouldNotPay is itself a flow on the subscription, so this follows the newest subscription's
     * flow rather than a single value.
     */
    internal val shouldNotPay = userSubscription.flatMapLatest { it?.shouldNotPay ?: flowOf(false) }

    // View Data
    val shouldHandleBackPress = appVariant.type != AppVariantType.TOMP
    /**
     * filterNotNull skips the initial null, so the labels keep their empty initial text until the
     * spot loads.
     */
    val nameLabel = parkingSpotStateFlow.filterNotNull().mapLatest { it.name }.toInitializedObservable("", coroutineScope)
    val addressLabel = parkingSpotStateFlow.filterNotNull().mapLatest { it.address.orEmpty() }.toInitializedObservable("", coroutineScope)
    val descriptionLabel = parkingSpotStateFlow.filterNotNull().mapLatest { it.description.orEmpty() }.toInitializedObservable("", coroutineScope)
    /**
     * combine emits only after both the location and a loaded spot have emitted; an unknown
     * location makes the label null.
     */
    val distanceLabel = locationService.currentLocation.combine(parkingSpotStateFlow.filterNotNull()) { location, parkingSpot ->
        when (location) {
            is Location.KnownLocation -> parkingSpot.distanceTo(location)
            else -> null
        }
    }.toInitializedObservable(null, coroutineScope)
    abstract val actionButton: InitializedObservable<ParkingSpotButton?>
    /**
     * Open so subclasses can count differently; by default it counts the current spot's bikes and
     * switches to the new spot's bike flow when the spot changes.
     */
    open val availableBikesCount: Flow<Int> = parkingSpotStateFlow.filterNotNull().flatMapLatest { spot ->
        spot.bikesFlow.mapLatest { it.size }
    }
    abstract val bottomLabelText: FlowInitializedObservable<String>
    /**
     * True only while the parking spot navigator is on SelectBike.
     */
    val isSelectBikeViewVisible = navigator.routingState.mapLatest { it == ParkingSpotRoutingNavigator.RoutingState.SelectBike }.toInitializedObservable(false, coroutineScope)
    var thumbnail: Image? = null
        private set

    /**
     * A disabled button gets no image and the no-bikes text, but pressing it still calls
     * onSelectBikePressed.
     */
    fun createSelectBikeButton(isEnabled: Boolean): ParkingSpotButton.SelectBikeButton {
        val imageRes = if (isEnabled) Images.select else null
        val text = if (isEnabled) Strings.parkingSpotButtonSelect else Strings.parkingSpotButtonNoBikes
        return ParkingSpotButton.SelectBikeButton(isEnabled, text, ::onSelectBikePressed, imageRes, colors.onUnlock, colors.unlock)
    }

    // Action
    abstract fun handleBikeAction(nextDestination: ParkingSpotRoutingNavigator.RoutingState)
    /**
     * Pressing select is passed to the subclass, which decides whether SelectBike is actually
     * shown.
     */
    fun onSelectBikePressed() = handleBikeAction(ParkingSpotRoutingNavigator.RoutingState.SelectBike)

    /**
     * The spot is read when the coroutine runs; if it has not loaded yet, nothing is opened.
     */
    fun onShowDirectionsPressed() {
        coroutineScope.launch {
            parkingSpotStateFlow.value?.let {
                externalAppService.openMaps(it.location.geopoint, it.name)
            }
        }
    }

    fun onBackPressed() {
        val route = navigator.routingState.value
        val prevRoute = navigator.previousRoutingState.value
        // Null when there is no parent navigator or it has no previous state.
        val prevRouteParent = navigator.parent?.previousRoutingState?.value
        when (route) {
            ParkingSpotRoutingNavigator.RoutingState.Reservations -> {
                // route to first level
                navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
            }

            // From Root the parent goes back to its home root; without a parent nothing happens.
            ParkingSpotRoutingNavigator.RoutingState.Root -> {
                // route to upper level
                navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
            }

            ParkingSpotRoutingNavigator.RoutingState.SelectBike -> {
                // Coming from an active journey in the parent, back returns to that journey
                // instead of this spot's root.
                if (prevRouteParent is HomeRoutingNavigator.RoutingState.ActiveJourney) {
                    navigator.parent?.navigate(prevRouteParent)
                } else {
                    navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
                }
            }

            ParkingSpotRoutingNavigator.RoutingState.SetupPayment -> {
                // back to reservations if that was the previous route, otherwise to root
                val backRoute = if (prevRoute != ParkingSpotRoutingNavigator.RoutingState.Reservations) {
                    ParkingSpotRoutingNavigator.RoutingState.Root
                } else {
                    prevRoute
                }
                navigator.navigate(backRoute)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Closing the dispatcher after super.onCleared releases the dedicated thread.
        backgroundDispatcher.close()
    }

    /**
     * Rounds the raw distance to a whole number before asDistance formats it, for example 12.5
     * becomes 13.
     */
    private fun ParkingSpot.distanceTo(location: Location.KnownLocation) = distanceTo(location, this.location.geopoint).roundToInt().asDistance()
}
