/*
 * Logged-in users get their valid subscriptions; otherwise one empty list is emitted.
 */
package bike.x.shared.service

import kotlinx.coroutines.flow.flowOf

internal fun validSubscriptionsForAuthState(state: AuthUserState) = when (state) {
    is AuthUserState.LoggedIn -> state.user.validSubscriptions
    AuthUserState.NotLoggedIn -> flowOf(emptyList())
}
