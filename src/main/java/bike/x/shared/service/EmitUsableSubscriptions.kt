package bike.x.shared.service

import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emits usable subscriptions for the given user.
 *
 * @param user the [User] to get subscriptions for
 */
private suspend fun FlowCollector<Any?>.emitUsableSubscriptions(user: User) =
    emitAll(user.usableSubscriptions)
