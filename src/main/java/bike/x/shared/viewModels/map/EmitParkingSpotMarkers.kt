/*
 * Turns per-spot bike counts into map marker labels. The auth state is switched into the logged-in
 * user's active reservations, and a new state cancels the previous one. mapLatest then subtracts
 * each spot's matching reservations from its count, and emitAll forwards the markers into the
 * given collector.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Reservation
import bike.x.shared.service.AuthUserState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest

/**
 * Emits a marker per parking spot whose label is the bike count minus the
 * current user's active reservations at that spot.
 */
internal suspend fun MapViewModel.emitParkingSpotMarkers(
    collector: FlowCollector<List<ParkingSpotMarker>>,
    parkingSpotsWithBikeCount: List<Pair<ParkingSpot, Int>>,
) = authService.authUserState
    .transformLatest { authUserState ->
        when (authUserState) {
            is AuthUserState.LoggedIn -> emitAll(
                authUserState.user.activeReservations
            )

            // When logged out, one empty list is emitted, so each label is just the raw bike
            // count.
            AuthUserState.NotLoggedIn -> emitAll(
                flowOf(emptyList<Reservation>())
            )
        }
    }
    .mapLatest { activeReservations ->
        parkingSpotsWithBikeCount.map { (parkingSpot, bikeCount) ->
            ParkingSpotMarker(
                parkingSpot,
                (bikeCount - activeReservations.count {
                    // A reservation matches by its spot reference id against the spot uid, so 3
                    // bikes with 1 matching reservation give "2".
                    it.parkingSpotReference?.id == parkingSpot.uid
                }).toString()
            )
        }
    }
    .let { markers ->
        collector.emitAll(markers)
    }
