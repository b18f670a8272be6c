package bike.x.shared.service

import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emits all subscription plans of the merchant from the service.
 *
 * The given [User] is not used for the lookup.
 *
 * @param service the subscriptions service implementation
 * @param user the [User]
 */
private suspend fun FlowCollector<Any?>.emitSubscriptionPlansForMerchant(service: SubscriptionsServiceImpl,
                                                                         user: User) =
    emitAll(service.subscriptionsPlansService.allSubscriptionPlansForMerchant)
