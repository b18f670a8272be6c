/*
 * Lets the user pick how many bikes of each type to reserve at one parking spot, then submits
 * them. Button presses change a per-type count map held in counts. The rows flow combines that map
 * with the free bikes per type and the number of reservations still allowed, and from these
 * decides whether each plus and minus button is enabled. Pressing reserve rechecks the allowance,
 * sends the non-zero counts to the reservation service, and returns the parking-spot routing to
 * its root.
 */
package bike.x.shared.viewModels.reservation

import bike.x.shared.models.AppVariant
import bike.x.shared.models.BikeType
import bike.x.shared.models.Strings
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.UserAuthService
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.logging.debug
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Reserving bikes at a parking spot: a count per bike type, each within the bikes of that type still
 * free at the spot, and all together within what the variant allows beside the user's journeys
 * and reservations.
 */
class CreateReservationsViewModel(
    private val parkingSpotId: String,
    private val navigator: ParkingSpotRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    /**
     * One line per bike type that still has free bikes at the spot. canIncrease and canDecrease
     * drive the enabled state of the plus and minus buttons.
     */
    data class BikeTypeRow(
        val bikeType: BikeType,
        val title: String,
        val availableText: String,
        val count: Int,
        val canIncrease: Boolean,
        val canDecrease: Boolean,
    )

    private val appVariant: AppVariant by inject()
    private val authService: UserAuthService by inject()
    private val journeysService: JourneysService by inject()
    private val parkingSpotsService: ParkingSpotsService by inject()
    private val reservationsService: ReservationsService by inject()

    /**
     * Until the spot is known nothing flows downstream, so rows keeps its empty initial list.
     */
    private val parkingSpot = parkingSpotsService.parkingSpot(parkingSpotId).filterNotNull()
    /**
     * Only change writes this map. A missing key means 0, and no value ever drops below 0.
     */
    private val counts = MutableStateFlow<Map<BikeType, Int>>(emptyMap())

    // Bikes at the spot per type, less the user's own reservations of that type there
    private val availableByType: Flow<Map<BikeType, Int>> = parkingSpot.flatMapLatest { spot ->
        combine(spot.bikesFlow, spot.userReservations) { bikes, reservations ->
            bikes.groupingBy { it.type }.eachCount()
                .mapValues { (type, count) -> count - reservations.count { it.bikeType == type } }
                .filterValues { it > 0 }
        }
    }

    // How many more reservations the user may make
    private val remainingAllowed: Flow<Int> = combine(
        authService.authUserState,
        journeysService.activeJourneys,
        authService.loggedInUser.flatMapLatest { user -> user?.activeReservations ?: flowOf(emptyList()) },
    ) { state, journeys, reservations ->
        appVariant.getMaxJourneysAndReservations(state) - journeys.size - reservations.size
    }

    val title = Strings.parkingSpotButtonReserve
    val reserveButtonTitle = Strings.parkingSpotButtonReserve

    /**
     * Worked example: with 3 free electric bikes, electric count 2, total 2 and allowed 2, count <
     * free holds but total < allowed does not, so canIncrease is false while canDecrease is true.
     * A type that drops out of the available map keeps its count in the total and in the
     * reservation sent.
     */
    val rows: FlowInitializedObservable<List<BikeTypeRow>> = combine(availableByType, counts, remainingAllowed) { available, counts, allowed ->
        val total = counts.values.sum()
        available.map { (type, free) ->
            val count = counts[type] ?: 0
            BikeTypeRow(type, type.localizedValue(), Strings.reservationAvailableBikes.format(free), count, (count < free) && (total < allowed), count > 0)
        }
    }.toInitializedObservable(emptyList(), coroutineScope)

    /**
     * Depends only on the counts, so the button is enabled whenever at least one bike is picked,
     * whatever the allowance.
     */
    val isReserveButtonEnabled: FlowInitializedObservable<Boolean> =
        counts.mapLatest { it.values.sum() > 0 }.toInitializedObservable(false, coroutineScope)

    fun onIncreasePressed(bikeType: BikeType) = change(bikeType, 1)

    fun onDecreasePressed(bikeType: BikeType) = change(bikeType, -1)

    /**
     * Runs in the view model's scope, so the press returns at once and the work stops if the scope
     * is cancelled.
     */
    fun onReservePressed() {
        coroutineScope.launch {
            // Types decreased back to 0 stay in counts as zero entries, so they are filtered out
            // before the request.
            val bikes = counts.value.filterValues { it > 0 }
            // The counts were capped by rows, so only a stale screen can exceed the limit here.
            if (bikes.values.sum() > remainingAllowed.first()) return@launch
            // makeReservationsAt is awaited before navigating. If it throws, the coroutine ends
            // and the screen stays open.
            reservationsService.makeReservationsAt(parkingSpotId, bikes).forEach { debug("Reservation: $it") }
            navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
        }
    }

    fun onClosePressed() {
        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
    }

    /**
     * Replaces the map instead of mutating it, so the StateFlow sees a new value. Worked example:
     * {E=1} with -1 gives {E=0}. A further -1 gives {E=0} again, which equals the old map, so
     * nothing is emitted. Increases have no cap here; the limit comes only from rows disabling the
     * button.
     */
    private fun change(bikeType: BikeType, by: Int) {
        counts.value = counts.value + (bikeType to ((counts.value[bikeType] ?: 0) + by).coerceAtLeast(0))
    }
}
