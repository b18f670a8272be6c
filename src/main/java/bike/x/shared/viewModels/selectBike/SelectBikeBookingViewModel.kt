/*
 * Works out whether the bike number the user typed can be booked at this parking spot. It combines
 * the typed number, the looked-up bike, the latest valid booking and the bike types of the active
 * journeys into one selection state, which is shared eagerly and starts as Empty.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Bike
import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SelectBikeBookingViewModel(
    parkingSpotId: String,
    editTextFocusHandler: FocusHandler? = null,
    navigator: ParkingSpotRoutingNavigator,
    keyboardManagerBuilder: KeyboardManager.Builder,
) : BaseSelectBikeViewModel(
    parkingSpotId = parkingSpotId,
    editTextFocusHandler = editTextFocusHandler,
    navigator = navigator,
    keyboardManagerBuilder = keyboardManagerBuilder,
), KoinComponent {

    private val bookingStateRepo: BookingStateRepo by inject()

    private val bookingState: StateFlow<BookingState> = bookingStateRepo.stateFlow

    /**
     * Each active journey gives a flow of its bike's type, and these are combined into one list.
     * transformLatest restarts that combination whenever the journey list changes.
     */
    private val activeBikeTypes = journeysService.activeJourneys.transformLatest { journeys ->
        val bookingBikeTypes = journeys.map {
            it.bike.map { it.type }
        }
        val listFlow: Flow<List<BikeType>> = if (bookingBikeTypes.isEmpty()) {
            // combine over an empty collection emits nothing, so with no journeys an empty list is
            // emitted directly.
            flowOf(listOf())
        } else {
            combine(bookingBikeTypes) { it.toList() }
        }
        emitAll(listFlow)
    }

    /**
     * Because the booking state is filtered to Valid, nothing is produced until a valid booking
     * arrives, and the state stays at Empty until then.
     */
    override val selectionState: Flow<SelectionState> = combine(
        bikeNumberStateFlow,
        bike,
        bookingState.filter { it is BookingState.Valid },
        activeBikeTypes,
    ) { bikeNumber, bike, validBookingState, activeBikeTypes ->
        when {
            bikeNumber.length != bikeIdDigitCount -> SelectionState.Empty

            bike == null -> SelectionState.NotAvailable

            // This catches a bike lookup that still belongs to an earlier number.
            bikeNumber != bike.uid -> SelectionState.Empty

            else -> {

                val bikeType = bike.type

                val booking = (validBookingState as BookingState.Valid).booking
                // Each matching maxPerBikeType entry allows one booking. For example, two entries
                // plus one active journey of that type gives 1 < 2, so the bike is Available. If
                // the type is not listed, the limit is 0 and is always reached.
                val maxBookingsForType = booking.maxPerBikeType.count {
                    it.bikeType == bikeType
                }
                val activeBookingsForType = activeBikeTypes.count {
                    it == bikeType
                }

                if (activeBookingsForType >= maxBookingsForType) {
                    SelectionState.MaxBookingsForTypeReached(bikeType)
                } else {
                    SelectionState.Available(bike)
                }
            }
        }
    }.stateIn(
        coroutineScope,
        SharingStarted.Eagerly,
        SelectionState.Empty,
    )
}
