/*
 * Returns the first subscription matching the plan via hasPlan, or null if none does.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan

suspend fun findParkingSpotSubscription(subscriptions: List<Subscription>, plan: SubscriptionPlan): Subscription? =
    subscriptions.firstOrNull { it.hasPlan(plan) }
