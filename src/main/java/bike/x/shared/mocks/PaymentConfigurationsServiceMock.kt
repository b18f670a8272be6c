/*
 * Emits a single empty list for any plan id, then completes; the id is never compared.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.service.PaymentConfigurationsService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * No plan has a payment configuration.
 */
class PaymentConfigurationsServiceMock : PaymentConfigurationsService {
    override fun configurationsForPlan(subscriptionPlanId: String): Flow<List<PaymentConfiguration>> = flowOf(emptyList())
}
