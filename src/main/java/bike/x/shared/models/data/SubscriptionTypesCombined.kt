/*
 * Lists the latest, possibly null, type of every flow in array order, emitting nothing until each
 * flow has emitted.
 */
package bike.x.shared.models.data

import bike.x.shared.models.SubscriptionType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class SubscriptionTypesCombined(
    private val flows: Array<Flow<SubscriptionType?>>
) : Flow<List<SubscriptionType?>> by combine(
    flows = *flows,
    transform = { it.toList() }
)
