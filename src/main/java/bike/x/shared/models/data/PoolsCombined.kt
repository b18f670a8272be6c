/*
 * Flattens the latest pool list of every flow, in array order, into one list.
 */
package bike.x.shared.models.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class PoolsCombined(
    private val flows: Array<Flow<List<Pool>>>
) : Flow<List<Pool>> by combine(
    flows = *flows,
    transform = { it.toList().flatten() }
)
