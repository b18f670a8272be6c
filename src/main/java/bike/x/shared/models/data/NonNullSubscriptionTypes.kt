package bike.x.shared.models.data

import bike.x.shared.models.SubscriptionType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

// Passes on only lists in which every subscription type is already known.
class NonNullSubscriptionTypes(
    private val flow: Flow<List<SubscriptionType?>>
) : Flow<List<SubscriptionType?>> by flow.filter({ list ->
    list.none { it == null }
})
