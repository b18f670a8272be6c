package bike.x.shared.service

import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionData

/**
 * Wraps every subscription data that has a subscription plan into a [Subscription].
 */
internal suspend fun List<SubscriptionData>.toSubscriptions(): List<Subscription> = filter { it.subscriptionPlan != null }
    .map { Subscription(it) }
