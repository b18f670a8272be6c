/*
 * Streams subscription plans from Firestore, limited to the merchant of the app variant. Active
 * plan snapshots are filtered by merchant and wrapped as SubscriptionPlan. The parking-spot lookup
 * builds on that stream, keeps payable plans that are not view-only, and picks the one with the
 * lowest first period fee.
 */
package bike.x.shared.service

import bike.x.shared.models.AppVariant
import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.models.data.SubscriptionPlanData
import bike.x.shared.util.safeInject

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SubscriptionPlansServiceImpl : SubscriptionPlansService, KoinComponent {

    private val appVariant: AppVariant by inject()
    private val firestoreService: FirestoreService by safeInject()

    /**
     * Merchant filtering runs in memory on every snapshot of active plans, so each emission is the
     * full list of matching plans.
     */
    override val allSubscriptionPlansForMerchant: Flow<List<SubscriptionPlan>> =
        firestoreService.fetchCollectionSnapshot<SubscriptionPlanData>(
            FirestoreService.Category.SubscriptionPlans, DocumentState.ACTIVE
        ).mapLatest { plansData ->
            plansData.filter {
                it.merchant == appVariant.merchant
            }.map { SubscriptionPlan(it) }
        }

    override fun subscriptionPlanByRef(subscriptionPlanRef: DocumentReference?): Flow<SubscriptionPlan> {
        // A null reference throws IllegalArgumentException as soon as this is called, and
        // snapshots that carry no document are dropped rather than emitted.
        return firestoreService.fetchDocumentSnapshot<SubscriptionPlanData>(requireNotNull(subscriptionPlanRef))
            .filterNotNull().mapLatest { SubscriptionPlan(it) }
    }

    override suspend fun subscriptionPlanForParkingSpot(parkingSpotId: String): Flow<SubscriptionPlan?> {
        return allSubscriptionPlansForMerchant.mapLatest { subscriptionPlans ->
            subscriptionPlans.filter {
                it.isViewOnly.not()
            }.filter {
                it.shouldPay
            }
        }.mapLatest { subscriptionPlans ->
            // One entry per parking spot of the plan that matches the requested spot
            val matchingPlans = subscriptionPlans.flatMap { subscriptionPlan ->
                subscriptionPlan.parkingSpots.firstOrNull()?.mapNotNull {
                    if (it.uid == parkingSpotId) subscriptionPlan else null
                } ?: emptyList()
            }
            // Pick the cheapest subscription
            matchingPlans.minByOrNull {
                // A plan with no payment configuration ranks as Double.MAX_VALUE, so any priced
                // plan wins over it; an empty list yields null.
                it.paymentConfiguration.firstOrNull()?.periodFee ?: Double.MAX_VALUE
            }
        }
    }
}
