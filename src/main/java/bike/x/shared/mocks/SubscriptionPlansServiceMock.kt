/*
 * Test double for the subscription plans service that serves a fixed set of dummy plans. The
 * merchant list is filtered once, at construction, against the injected app variant. The lookups
 * by reference or by parking spot ignore their argument and return the constructor plan.
 */
package bike.x.shared.mocks

import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.service.SubscriptionPlansService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SubscriptionPlansServiceMock(
    private val subscriptionPlan: SubscriptionPlan = DummySubscriptionPlans.subscriptionPlan
) : SubscriptionPlansService, KoinComponent {
    private val appVariant: AppVariant by inject()

    private val plans: List<SubscriptionPlan> = listOf(
        DummySubscriptionPlans.subscriptionPlan,
        DummySubscriptionPlans.acquiredSubscriptionPlan,
        DummySubscriptionPlans.corporateSubscriptionPlan,
        DummySubscriptionPlans.acquiredWaterTaxiSubscriptionPlan,
        DummySubscriptionPlans.tshCorporateSubscriptionPlan
    )

    /**
     * Reading appVariant here resolves the lazy injection during construction, so Koin must
     * already provide an AppVariant when this mock is created.
     */
    override val allSubscriptionPlansForMerchant: Flow<List<SubscriptionPlan>> =
        flowOf(plans.filter { it.merchant == appVariant.merchant })

    override fun subscriptionPlanByRef(subscriptionPlanRef: DocumentReference?): Flow<SubscriptionPlan> {
        return flowOf(subscriptionPlan)
    }

    override suspend fun subscriptionPlanForParkingSpot(parkingSpotId: String): Flow<SubscriptionPlan> {
        return flowOf(subscriptionPlan)
    }
}
