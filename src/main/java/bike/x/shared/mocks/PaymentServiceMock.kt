/*
 * Test double for the payment service that builds URLs from two mutable base strings and records
 * each subscription URL request. Tests can replace _setupUrl or _resetPaymentUrl, and the exposed
 * flows re-emit with their suffix; the call count and last URL can be read afterwards.
 */
package bike.x.shared.mocks

import bike.x.shared.service.PaymentService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.mapLatest

class PaymentServiceMock : PaymentService {
    private val _acquireSubscriptionUrlCounter = MutableStateFlow(0)
    private val _acquireSubscriptionUrl = MutableStateFlow<String?>(null)

    val acquireSubscriptionUrlCalledTimes: Int
        get() = _acquireSubscriptionUrlCounter.value
    val acquireSubscriptionUrl: String?
        get() = _acquireSubscriptionUrl.value

    val _setupUrl = MutableStateFlow("https://payment-url.com")

    /**
     * mapLatest re-runs the suffix mapping for each new base value and drops one still running
     * when a newer value arrives.
     */
    override val setupURL = _setupUrl.mapLatest { "$it/setup" }

    val _resetPaymentUrl = MutableStateFlow("https://payment-url.com")

    override val resetPaymentUrl = _resetPaymentUrl.mapLatest { "$it/reset" }

    override suspend fun acquireSubscriptionUrl(subscriptionPlanId: String): String {
        // Built from the bare base, not from setupURL: base B and plan p1 give
        // B/subscription_plan_id=p1.
        val subscriptionUrl = "${_setupUrl.value}/subscription_plan_id=$subscriptionPlanId"
        _acquireSubscriptionUrl.value = subscriptionUrl
        _acquireSubscriptionUrlCounter.value += 1
        return subscriptionUrl
    }
}
