/*
 * Maps subscriptions to their plans as one live list, where index i is the latest plan of
 * subscription i, re-emitted whenever any plan flow emits.
 */
package bike.x.shared.models.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

private class SubscriptionPlanTransform {
    suspend operator fun invoke(
        collector: FlowCollector<List<SubscriptionPlan>>,
        subscriptions: List<Subscription>,
    ) {
        val planFlows = subscriptions.map { it.subscriptionPlan }
        // emitAll suspends until every plan flow has completed.
        collector.emitAll(combine(planFlows) { it.toList() })
    }
}
