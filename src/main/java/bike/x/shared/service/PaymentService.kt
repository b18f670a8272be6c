/*
 * Contract for building the payment setup, reset and subscription URLs.
 */
package bike.x.shared.service

import kotlinx.coroutines.flow.Flow

interface PaymentService {
    val setupURL: Flow<String>
    val resetPaymentUrl: Flow<String>
    suspend fun acquireSubscriptionUrl(subscriptionPlanId: String): String?
}
