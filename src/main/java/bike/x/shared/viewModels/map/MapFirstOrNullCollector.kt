/*
 * Wraps a downstream collector so each list arrives as its first element, or null when empty.
 */
package bike.x.shared.viewModels.map

import kotlinx.coroutines.flow.FlowCollector

internal class MapFirstOrNullCollector<T>(
    private val downstream: FlowCollector<T?>,
) : FlowCollector<List<T>> {
    override suspend fun emit(value: List<T>) {
        downstream.emit(value.firstOrNull())
    }
}
