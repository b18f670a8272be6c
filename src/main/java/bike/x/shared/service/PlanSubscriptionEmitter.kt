/*
 * Emits the subscription to use for a plan: for a logged-in user it follows their client
 * subscriptions, otherwise it emits a single null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

suspend fun FlowCollector<Subscription?>.emitSubscriptionForPlan(
    state: AuthUserState,
    plan: SubscriptionPlan?
) {
    val flow = when (state) {
        is AuthUserState.LoggedIn -> state.user.clientSubscriptions
            .mapLatest { it.filterNotViewOnly() }
            .mapLatest { it.pickSubscription(plan) }
        AuthUserState.NotLoggedIn -> flowOf(null)
    }
    emitAll(flow)
}
