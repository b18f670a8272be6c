/*
 * Drives the home screen's activity banner by exposing visibility flags for the journey and
 * booking rows, the ids of parking spots with active reservations, and flows that report which row
 * is selected. All selection state lives in one row-id state flow, which is set in two ways:
 * directly when the user taps a row, and from the navigator's routing state combined with the
 * user's active reservations. A tapped row also navigates through the navigator or picks a parking
 * spot on the map view model. The routing observer starts in init and runs for as long as the view
 * model's coroutine scope.
 */
package bike.x.shared.viewModels.home.topBanner

import bike.x.shared.models.AppVariant
import bike.x.shared.models.AppVariantType
import bike.x.shared.models.data.Reservation
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.JourneysService
import bike.x.shared.service.UserAuthService
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerBookedJourneyItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerBookingItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerReservationItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.BaseActivityBannerItemViewModel
import bike.x.shared.viewModels.map.MapViewModel
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ActivityBannerViewModel(
    private val mapViewModel: MapViewModel,
    private val navigator: HomeRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    private val appVariant by inject<AppVariant>()

    // Service
    private val userAuthService by inject<UserAuthService>()
    private val journeysService by inject<JourneysService>()

    /**
     * Holds "JourneyView", "BookingView", a parking spot id, or null for no selection, and each
     * row's flow compares its own id against this value.
     */
    private val selectedRowId = MutableStateFlow<String?>(null)

    /**
     * flatMapLatest drops the previous user's reservation flow whenever auth state changes, so
     * logging out yields an empty list at once.
     */
    private val activeReservations: Flow<List<Reservation>> = userAuthService.authUserState.flatMapLatest { authUserState ->
        when (authUserState) {
            AuthUserState.NotLoggedIn -> flowOf(emptyList())
            is AuthUserState.LoggedIn -> authUserState.user.activeReservations
        }
    }

    val appVariantType = appVariant.type
    val isJourneyVisible = journeysService.activeJourneys.mapLatest { it.isNotEmpty() }.toInitializedObservable(false, coroutineScope)
    /**
     * True only for a logged-in user in the BOOKING variant, and false until the first auth state
     * arrives.
     */
    val isBookingVisible = userAuthService.authUserState.mapLatest { authUserState ->
        when (authUserState) {
            is AuthUserState.LoggedIn -> appVariant.type == AppVariantType.BOOKING
            AuthUserState.NotLoggedIn -> false
        }
    }.toInitializedObservable(false, coroutineScope)

    val isJourneyRowSelected: Flow<Boolean> = selectedRowId.mapLatest { it == "JourneyView" }

    fun isReservationRowSelected(parkingSpotId: String): Flow<Boolean> = selectedRowId.mapLatest { it == parkingSpotId }
    fun isBookingRowSelected(): Flow<Boolean> = selectedRowId.mapLatest { it == "BookingView" }

    // Ids of the parking spots that have an active reservation
    val reservationsByParkingSpot = activeReservations.mapLatest {
        // Grouping by id and keeping only the keys removes duplicates, and reservations without a
        // parking spot reference fall into the null key, which is filtered out; for example, spots
        // A, A, none and B give [A, B].
        it.groupBy { reservation -> reservation.parkingSpotReference?.id }.keys.filterNotNull().toList()
    }.toInitializedObservable(emptyList(), coroutineScope)

    init {
        coroutineScope.launch {
            observeRoutingState()
        }
    }

    fun onRowSelected(viewModel: BaseActivityBannerItemViewModel) {
        // The id is set before navigating, so the highlight does not wait for a routing-state
        // change.
        selectedRowId.value = viewModel.uid
        when (viewModel) {
            is ActivityBannerJourneyItemViewModel, is ActivityBannerBookedJourneyItemViewModel -> navigator.navigate(HomeRoutingNavigator.RoutingState.ActiveJourney)
            is ActivityBannerReservationItemViewModel -> mapViewModel.selectedParkingSpotIdStateFlow.tryEmit(viewModel.parkingSpotId)
            is ActivityBannerBookingItemViewModel -> navigator.navigate(HomeRoutingNavigator.RoutingState.Booking)
        }
    }

    private suspend fun observeRoutingState() {
        // combine reruns the mapping whenever either routing state or reservations emit, and
        // collect() with no action just keeps it running until the scope is cancelled.
        combine(
            navigator.routingState,
            activeReservations,
        ) { routingState, activeReservations ->
            when (routingState) {
                is HomeRoutingNavigator.RoutingState.ActiveJourney -> selectActiveJourney()
                is HomeRoutingNavigator.RoutingState.ParkingSpot -> selectActiveReservation(routingState.parkingSpotId)
                HomeRoutingNavigator.RoutingState.Booking -> selectBooking()
                is HomeRoutingNavigator.RoutingState.Root -> {
                    // In the TOMP variant, returning to root points the map at the first active
                    // reservation's spot, or null if there is none, and leaves the selected row id
                    // unchanged; any reservation update while at root re-emits this.
                    when (appVariant.type) {
                        AppVariantType.TOMP -> {
                            mapViewModel.selectedParkingSpotIdStateFlow.emit(activeReservations.firstOrNull()?.parkingSpotReference?.id)
                        }
                        else -> deselectActiveRow()
                    }
                }
                is HomeRoutingNavigator.RoutingState.DamageReport,
                is HomeRoutingNavigator.RoutingState.Permissions,
                is HomeRoutingNavigator.RoutingState.Profile,
                is HomeRoutingNavigator.RoutingState.SelectAccount,
                is HomeRoutingNavigator.RoutingState.Redirect -> deselectActiveRow()
            }
        }.collect()
    }

    /**
     * This literal must match the one compared in isJourneyRowSelected, or the journey row never
     * shows as selected.
     */
    private fun selectActiveJourney() {
        selectedRowId.value = "JourneyView"
    }

    private fun selectActiveReservation(parkingSpotId: String) {
        selectedRowId.value = parkingSpotId
    }

    /**
     * This literal must match the one compared in isBookingRowSelected.
     */
    private fun selectBooking() {
        selectedRowId.value = "BookingView"
    }

    private fun deselectActiveRow() {
        selectedRowId.value = null
    }
}
