/*
 * Wraps a ParkingSpotData with two lazily built flows, the bikes at the spot and the logged-in
 * user's reservations there, both taken from Koin-injected services.
 */
package bike.x.shared.models.data

import bike.x.shared.service.BikesService
import bike.x.shared.service.UserAuthService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ParkingSpot(val data: ParkingSpotData) : KoinComponent {
    /**
     * Resolved lazily from the global Koin context, so Koin must be started before either flow is
     * first read.
     */
    private val bikesService: BikesService by inject()
    private val userAuthService: UserAuthService by inject()

    /**
     * Throws if the data has no document ID.
     */
    val uid: String = data.documentID!!
    val name: String = data.name
    val address: String? = data.address
    val description: String? = data.description
    val location: LocationData = data.location
    val backToOne: Boolean = data.backToOne

    val bikesFlow: Flow<List<Bike>> by lazy { bikesService.bikesAtParkingSpot(uid) }

    /**
     * The logged-in user's active reservations at this spot; none while logged out.
     */
    val userReservations: Flow<List<Reservation>> by lazy {
        // flatMapLatest drops the previous user's flow on each change, so logging out switches to
        // an empty list; reservations without a spot reference never match.
        userAuthService.loggedInUser.flatMapLatest { user ->
            user?.activeReservations?.mapLatest { reservations ->
                reservations.filter { it.parkingSpotReference?.id == uid }
            } ?: flowOf(emptyList())
        }
    }

    override fun toString(): String = super.toString() + " (id: $uid name: $name)"
}
