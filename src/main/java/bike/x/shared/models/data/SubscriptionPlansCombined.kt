/*
 * Lists the latest plan of every flow, in array order, once all flows have emitted.
 */
package bike.x.shared.models.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class SubscriptionPlansCombined(
    private val flows: Array<Flow<SubscriptionPlan>>
) : Flow<List<SubscriptionPlan>> by combine(
    flows = *flows,
    transform = { it.toList() }
)
