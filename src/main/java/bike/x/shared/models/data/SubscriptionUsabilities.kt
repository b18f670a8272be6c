/*
 * Reads each subscription's canBeUsed and returns the flags in input order.
 */
package bike.x.shared.models.data

private class SubscriptionUsabilities {
    suspend operator fun invoke(subscriptions: List<Subscription>): List<Boolean> =
        subscriptions.map { it.canBeUsed }
}
