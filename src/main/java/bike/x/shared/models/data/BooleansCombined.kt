/*
 * Emits the latest Boolean of every flow, in array order, once each flow has emitted.
 */
package bike.x.shared.models.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class BooleansCombined(
    private val flows: Array<Flow<Boolean>>
) : Flow<List<Boolean>> by combine(
    flows = *flows,
    transform = { it.toList() }
)
