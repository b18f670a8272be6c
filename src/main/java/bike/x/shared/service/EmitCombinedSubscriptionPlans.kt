package bike.x.shared.service

import bike.x.shared.models.data.Subscription
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

/**
 * Emits the combined list of the subscription plans of the given subscriptions.
 *
 * @param subscriptions the list of [Subscription]s to combine
 */
private suspend fun FlowCollector<Any?>.emitCombinedSubscriptionPlans(subscriptions: List<Subscription>) {
    // Emits nothing until every plan flow has emitted; afterwards each new value re-emits the
    // whole list in subscription order.
    val concatenatedFlowsOfPlans = combine(subscriptions
        .map { it.subscriptionPlan }) { it.toList() }
    emitAll(concatenatedFlowsOfPlans)
}
