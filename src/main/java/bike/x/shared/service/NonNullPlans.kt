package bike.x.shared.service

import bike.x.shared.models.data.SubscriptionPlan

/**
 * Returns a list of non null plans
 *
 * @return the list of non null plans
 */
private suspend fun List<SubscriptionPlan?>.nonNullPlans(): List<SubscriptionPlan> = this.filterNotNull()
