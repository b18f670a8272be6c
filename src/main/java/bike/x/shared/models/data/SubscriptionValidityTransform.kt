/*
 * Emits the current validity flags of the given subscriptions, in input order, refreshed whenever
 * any isValid flow changes.
 */
package bike.x.shared.models.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private class SubscriptionValidityTransform {
    suspend operator fun invoke(
        collector: FlowCollector<List<Boolean>>,
        subscriptions: List<Subscription>,
    ) {
        val validityFlows = subscriptions.map { it.isValid }
        // combine over no flows completes without emitting, so an empty input gets an explicit
        // empty list and collectors still receive a value.
        val validityFlow = if (validityFlows.isEmpty()) {
            flowOf(emptyList())
        } else {
            combine(validityFlows) { it.toList() }
        }
        collector.emitAll(validityFlow)
    }
}
