/*
 * Top-level navigation state of the home screen, starting at Root with no parent; navigate from
 * RoutingNavigator stores the state being left in previousRoutingState.
 */
package bike.x.shared.navigation

import bike.x.shared.models.journey.JourneyInfo
import kotlinx.coroutines.flow.MutableStateFlow

class HomeRoutingNavigator : RoutingNavigator<HomeRoutingNavigator.RoutingState> {

    override val parent: RoutingNavigator<RoutingState>? = null
    override val routingState = MutableStateFlow<RoutingState>(RoutingState.Root)
    override val previousRoutingState = MutableStateFlow<RoutingState?>(null)

    sealed class RoutingState {
        object Root : RoutingState()
        object ActiveJourney : RoutingState()
        object Booking : RoutingState()
        object Profile : RoutingState()
        object Permissions : RoutingState()
        object SelectAccount : RoutingState()

        // initialState has the type of ParkingSpotRoutingNavigator's constructor parameter, so it
        // can open a spot directly at SelectBike, Reservations or SetupPayment.
        data class ParkingSpot(
            val parkingSpotId: String,
            val initialState: ParkingSpotRoutingNavigator.RoutingState,
        ) : RoutingState()

        // Damage report for a journey's bike at a given parking spot; JourneyInfo carries the
        // journey and bike ids.
        data class DamageReport(
            val journeyInfo: JourneyInfo,
            val parkingSpotId: String,
        ) : RoutingState()

        // One redirect screen per outcome listed in RedirectState.
        data class Redirect(val redirectState: RedirectState) : RoutingState() {
            enum class RedirectState {
                TompDirectJourneyEnded,
                DeeplinkExpired,
                TompDirectNoUser,
                AppStoreReviewerSignUpAttempt,
                TompReservationReservationEnded,
                ForbiddenUserLogin,
                TompBookingNoUser,
                TompBookingEnded,
            }
        }
    }
}
