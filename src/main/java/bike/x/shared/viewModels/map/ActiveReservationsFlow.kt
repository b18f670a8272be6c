/*
 * Forwards the logged-in user's active reservations into the collector; a logged-out state gets
 * one empty list instead.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.Reservation
import bike.x.shared.service.AuthUserState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<List<Reservation>>.emitActiveReservations(authState: AuthUserState) {
    val reservations =
        when (authState) {
            is AuthUserState.LoggedIn -> authState.user.activeReservations
            AuthUserState.NotLoggedIn -> flowOf(emptyList())
        }
    // emitAll suspends here for as long as the chosen flow keeps emitting.
    emitAll(reservations)
}
