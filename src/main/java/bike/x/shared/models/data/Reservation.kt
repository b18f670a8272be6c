/*
 * Wraps a ReservationData and resolves its references lazily: the parking spot and subscription
 * flows are built on first read through services injected from Koin, so each instance hands out
 * the same flow objects afterwards.
 */
package bike.x.shared.models.data

import bike.x.shared.models.BikeType
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.SubscriptionsService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A reservation of a bike type at a parking spot, under one of the user's subscriptions.
 */
open class Reservation(val data: ReservationData) : KoinComponent {
    private val parkingSpotsService: ParkingSpotsService by inject()
    private val subscriptionsService: SubscriptionsService by inject()

    /**
     * Throws if documentID was never set, so only decoded documents that carry an id can be
     * wrapped.
     */
    val uid: String = data.documentID!!
    val bikeType: BikeType = BikeType(data.bikeType)
    val parkingSpotReference: DocumentReference? = data.parkingSpot

    val parkingSpot: Flow<ParkingSpot?> by lazy { parkingSpotsService.parkingSpotByRef(parkingSpotReference) }
    val subscription: Flow<Subscription?> by lazy {
        // With no subscription reference no query is made; the flow emits a single null.
        data.subscription?.let { subscriptionsService.subscriptionByRef(it) } ?: flowOf(null)
    }

    override fun toString(): String = super.toString() + " (id: $uid type: $bikeType spot: ${parkingSpotReference?.path})"
}
