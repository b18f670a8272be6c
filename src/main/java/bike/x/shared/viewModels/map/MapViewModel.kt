/*
 * Builds the state of a map screen. It turns the parking spots, pools, bikes and active journeys
 * from injected services into marker flows, and exposes the location, map region and tracking mode
 * as observables. The selection lives in selectedParkingSpotIdStateFlow: each marker derives its
 * isSelected flow from it, and observeSelectedParkingSpot passes every change to
 * SelectedParkingSpotHandler. init starts two collectors in coroutineScope, and onResume and
 * onPause start and stop location updates. When exactly one journey is active, the markers shrink
 * to a single marker at that journey's start spot.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.AppVariant
import bike.x.shared.models.AppVariantType
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.Pool
import bike.x.shared.models.map.MapRegion
import bike.x.shared.models.map.MapTrackingMode
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.LocationService
import bike.x.shared.service.MapService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PoolsService
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.AuthUserState

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.FlowObservable
import com.splendo.kaluga.architecture.observable.SharedFlowSubject
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.observable.toUninitializedObservable
import com.splendo.kaluga.architecture.observable.toUninitializedSubject
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.location.Location

import dev.gitlive.firebase.firestore.GeoPoint

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MapViewModel(
    internal val navigator: HomeRoutingNavigator,
) : BaseViewModel(),
    KoinComponent {
    /**
     * Resolved lazily through Koin on first access; the internal ones are also reachable from
     * other code in the module.
     */
    internal val poolsService: PoolsService by inject()
    internal val bikeService: BikesService by inject()
    internal val parkingSpotsService: ParkingSpotsService by inject()
    private val locationService: LocationService by inject()
    private val mapService: MapService by inject()
    private val journeyService: JourneysService by inject()
    internal val appVariant: AppVariant by inject()
    internal val authService: UserAuthService by inject()

    /**
     * Starts as true and is changed only through active() and inactive(). The observable gets the
     * same initial value, so observers have a value before the first emission.
     */
    private val _isMapActive = MutableStateFlow(true)
    val isMapActive: FlowInitializedObservable<Boolean> = _isMapActive.toInitializedObservable(true, coroutineScope)

    /**
     * Null fixes are dropped, so observers receive nothing until the first real location arrives.
     */
    val currentLocation: FlowObservable<Location> =
        locationService.currentLocation.filterNotNull().toUninitializedObservable(coroutineScope)

    /**
     * Public mutable source of the selection, where null means nothing is selected. Because it is
     * a StateFlow, emitting the current id again does nothing.
     */
    val selectedParkingSpotIdStateFlow = MutableStateFlow<String?>(null)
    val selectedParkingSpotId: SharedFlowSubject<String?> =
        selectedParkingSpotIdStateFlow.toUninitializedSubject<String?>(coroutineScope)

    /**
     * Collected eagerly from creation and starts as an empty list. Both backToOneMarker and
     * backToOnePool read it.
     */
    private val activeJourneys: StateFlow<List<Journey>> =
        journeyService.activeJourneys.stateIn(coroutineScope, SharingStarted.Eagerly, emptyList())

    private val allMarkers: Flow<List<ParkingSpotMarker>> =
        parkingSpotsService.parkingSpotsWithBikeTypes
            .flatMapLatest {
                // combining no flows would never emit
                if (it.isEmpty()) return@flatMapLatest flowOf(emptyList())
                // The outer combine emits only after every spot's pool and bikes flows have
                // emitted. It keeps input order, so three spots give three markers in the same
                // order. flatMapLatest drops the old combination whenever the spot list changes.
                combine(
                    it.mapIndexed { index, parkingSpot ->
                        combine(poolsService.pool(parkingSpot), parkingSpot.bikesFlow) { pool, bikes ->
                            ParkingSpotMarker.BasedOnLocal(
                                isSelected = selectedParkingSpotIdStateFlow.mapLatest { it == parkingSpot.uid },
                                id = parkingSpot.uid,
                                name = pool?.name ?: parkingSpot.name,
                                location = parkingSpot.location.geopoint,
                                isPopulated = false,
                                availableBikesCount = "${bikes.size}",
                            )
                        }
                    },
                ) { markers -> markers.toList() }
            }

    private val backToOneMarker: Flow<ParkingSpotMarker?> =
        activeJourneys
            .flatMapLatest {
                // Only a list of exactly one journey goes on; zero or two or more journeys give
                // null, and parkingSpotMarkers then shows every marker.
                when (it.size) {
                    1 -> flowOf(it[0])
                    else -> flowOf(null)
                }.mapLatest { journey ->
                    journey
                        ?.startParkingSpot?.id
                }.flatMapLatest {
                    // A journey without a start spot gives no marker.
                    val parkingSpotId = it ?: return@flatMapLatest flowOf(null)
                    // Bike ids come from the active journeys that started at this spot, with blank
                    // ids dropped. They are read once through first(), which returns at once
                    // because activeJourneys is a StateFlow.
                    val bikeIds =
                        activeJourneys
                            .mapLatest { list ->
                                list.filter { journey -> journey.startParkingSpot?.id == parkingSpotId }
                                    .mapNotNull { journey -> journey.bikeReference?.id?.takeIf { bikeId -> bikeId.isNotBlank() } }
                            }.first()
                    combine(parkingSpotsService.parkingSpot(parkingSpotId), bikeService.bikesAtParkingSpot(parkingSpotId)) { parkingSpot, bikes ->
                        if (parkingSpot == null) return@combine null
                        // The name is left empty here, and isPopulated is true, unlike the markers
                        // in allMarkers.
                        ParkingSpotMarker.BasedOnLocal(
                            isSelected = selectedParkingSpotIdStateFlow.mapLatest { it == parkingSpotId },
                            id = parkingSpot.uid,
                            name = "",
                            location = parkingSpot.location.geopoint,
                            isPopulated = true,
                            availableBikesCount = "${bikeIds.map { bikeId -> bikes.firstOrNull { bike -> bike.uid == bikeId } }.size}",
                        )
                    }
                }
            }

    /**
     * The journey pool exists only when all active journeys share one start spot id: [A, A]
     * becomes A, while [A, B] or an empty list becomes null through singleOrNull.
     */
    private val backToOnePool: Flow<Pool?> =
        combine(
            activeJourneys
                .map { journeys -> journeys.map { it.startParkingSpot?.id }.distinct() }
                .flatMapLatest { parkingSpotIds -> flowOf(parkingSpotIds.singleOrNull()) }
                .flatMapLatest {
                    val id = it ?: return@flatMapLatest flowOf(null)
                    parkingSpotsService.parkingSpot(id).flatMapLatest { parkingSpot -> parkingSpot?.let(poolsService::pool) ?: flowOf(null) }
                },
            authService.authUserState
                .flatMapLatest {
                    // A user who is not logged in yields null, which the next step turns into an
                    // empty list.
                    when (it) {
                        AuthUserState.NotLoggedIn -> flowOf(null)
                        is AuthUserState.LoggedIn -> flowOf(it.user)
                    }
                }
                .flatMapLatest { it?.parkingSpots?.onStart { emit(emptyList()) } ?: flowOf(emptyList()) }
                .flatMapLatest {
                    // Only the pool of the user's first parking spot is used. An empty list gives null.
                    val parkingSpot = it.firstOrNull() ?: return@flatMapLatest flowOf(null)
                    poolsService.pool(parkingSpot)
                },
            selectedParkingSpotIdStateFlow
                .flatMapLatest {
                    // No selection gives no selected pool, so the journey or user pool is used
                    // instead.
                    if (it == null) return@flatMapLatest flowOf(null)
                    parkingSpotsService.parkingSpot(it)
                }.flatMapLatest { parkingSpot ->
                    parkingSpot?.let(poolsService::pool) ?: flowOf(null)
                },
        ) { journeyPool, userPool, selectedPool ->
            // a selected pool wins, then the pool shared by the active journeys, then the user's pool
            selectedPool ?: journeyPool ?: userPool
        }

    /**
     * Starts as an empty list. A non-null single marker replaces the whole list, so the other
     * spots are hidden while it exists.
     */
    val parkingSpotMarkers: FlowInitializedObservable<List<ParkingSpotMarker>> =
        combine(allMarkers, backToOneMarker, backToOnePool) { all, one, _ ->
            if (one != null) {
                listOf(one)
            } else {
                all
            }
        }.toInitializedObservable(emptyList(), coroutineScope)

    val showsUserLocation = true
    /**
     * Starts at the service default; adjustMapZoomAndCenter and adjustZoomAt post later regions.
     */
    val mapRegion: SimpleInitializedSubject<MapRegion> = subjectOf(mapService.defaultMapRegion)
    val userTrackingMode: SimpleInitializedSubject<MapTrackingMode> =
        subjectOf(MapTrackingMode.None)

    /**
     * Always false here, since only this class can set it.
     */
    var isRotationEnabled = false
        private set

    /**
     * Both collectors run in coroutineScope for the whole life of the view model.
     */
    init {
        observeRoutingState()
        observeSelectedParkingSpot()
    }

    /**
     * The map is recentered on every resume, and location updates run in the resume scope until
     * onPause stops them.
     */
    override fun onResume(scope: CoroutineScope) {
        super.onResume(scope)
        adjustMapZoomAndCenter()
        locationService.start(scope)
    }

    override fun onPause() {
        super.onPause()
        locationService.stop()
    }

    /**
     * The TOMP variant ignores selection; every other variant emits the id, which reaches
     * SelectedParkingSpotHandler through observeSelectedParkingSpot.
     */
    fun onParkingSpotSelected(id: String) {
        coroutineScope.launch {
            when (appVariant.type) {
                AppVariantType.TOMP -> Unit
                else -> selectedParkingSpotIdStateFlow.emit(id)
            }
        }
    }

    fun adjustMapZoomAndCenter() {
        coroutineScope.launch {
            mapRegion.post(mapService.adjustedZoomAndCenter())
        }
    }

    /**
     * Same variant rule as selection; emitting null clears the selection on every marker.
     */
    fun onMapPressed() {
        coroutineScope.launch {
            when (appVariant.type) {
                AppVariantType.TOMP -> Unit
                else -> selectedParkingSpotIdStateFlow.emit(null)
            }
        }
    }

    private fun observeRoutingState() {
        coroutineScope.launch {
            // collectLatest cancels the handling of an older state when a newer one arrives.
            navigator.routingState.collectLatest {
                // The screens over the map make it inactive, see RoutingStateCollector.
                RoutingStateCollector(this@MapViewModel)(it)

                when (it) {
                    is HomeRoutingNavigator.RoutingState.Root -> adjustMapZoomAndCenter()
                    else -> Unit
                }
            }
        }
    }

    /**
     * Moves only the center and keeps the current span and zoom, falling back to the service
     * defaults. An unknown spot or a missing location posts nothing.
     */
    internal suspend fun adjustZoomAt(parkingSpotId: String) {
        parkingSpotsService.geoPointAt(parkingSpotId)?.let { point ->
            mapRegion.post(
                MapRegion(
                    center = point,
                    span = mapRegion.currentOrNull?.span ?: mapService.defaultMapRegion.span,
                    zoom = mapRegion.currentOrNull?.zoom ?: mapService.defaultMapRegion.zoom,
                ),
            )
        }
    }

    internal fun active() {
        _isMapActive.value = true
    }

    internal fun inactive() {
        _isMapActive.value = false
    }

    /**
     * Reads only the first emission; it returns null when the flow ends empty or the spot is null.
     */
    private suspend fun ParkingSpotsService.geoPointAt(parkingSpotId: String): GeoPoint? =
        parkingSpot(parkingSpotId).firstOrNull()?.location?.geopoint

    /**
     * collectLatest cancels the handling of an older selection that is still running when a new
     * one arrives.
     */
    private fun observeSelectedParkingSpot() {
        coroutineScope.launch {
            // Selecting an id zooms to that spot and opens it; clearing the selection returns from
            // the spot to Root, which recenters the map (SelectedParkingSpotHandler).
            selectedParkingSpotIdStateFlow.collectLatest(SelectedParkingSpotHandler(this@MapViewModel)::invoke)
        }
    }
}
