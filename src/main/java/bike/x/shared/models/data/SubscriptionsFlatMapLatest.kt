/*
 * Turns subscriptions into a stream of their combined type lists and forwards it to the collector,
 * passing on only lists with no null type.
 */
package bike.x.shared.models.data

import bike.x.shared.models.SubscriptionType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class SubscriptionsFlatMapLatest(
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<SubscriptionType?>>,
        subscriptions: List<Subscription>
    ) {
        // Combining zero flows would emit nothing, so no subscriptions yields one empty list,
        // which passes the null filter; emitAll suspends while the combined flow runs.
        collector.emitAll(
            flow = NonNullSubscriptionTypes(
                flow = subscriptions.map(transform = Subscription::type)
                    .takeIf(predicate = List<Any>::isNotEmpty)
                    ?.toTypedArray()
                    ?.let(block = ::SubscriptionTypesCombined)
                    ?: flowOf(value = emptyList())
            ),
        )
    }
}
