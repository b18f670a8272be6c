/*
 * Turns a list of plans into one flow of their pool lists, re-emitting the whole list whenever any
 * plan's pools change.
 */
package bike.x.shared.models.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

private class PlanPoolsTransform {
    suspend operator fun invoke(
        collector: FlowCollector<List<List<Pool>>>,
        plans: List<SubscriptionPlan>,
    ) {
        val poolFlows = plans.map { it.pools }
        // Element i holds plan i's latest pools, and nothing is emitted until every plan's flow
        // has emitted once.
        collector.emitAll(combine(poolFlows) { it.toList() })
    }
}
