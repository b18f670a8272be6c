/*
 * Picks a subscription: a usable non-paying one first, otherwise one whose name equals the plan's
 * name.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun List<Subscription>.pickSubscription(plan: SubscriptionPlan?): Subscription? {
    val notPaying = firstOrNull { it.shouldNotPay.firstOrNull() == true }
    // Only the first non-paying subscription is tried; if it is unusable, name matching follows.
    if (notPaying != null && notPaying.canBeUsed) return notPaying
    if (plan == null) return null
    return firstOrNull { it.name.first() == plan.name }
}
