/*
 * Streams the payment configurations kept under one subscription plan.
 */
package bike.x.shared.service

import bike.x.shared.models.data.PaymentConfiguration
import kotlinx.coroutines.flow.Flow

interface PaymentConfigurationsService {
    fun configurationsForPlan(subscriptionPlanId: String): Flow<List<PaymentConfiguration>>
}
