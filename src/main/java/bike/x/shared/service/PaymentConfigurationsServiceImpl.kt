/*
 * Turns one subscription plan's Firestore payment-configuration collection into a live stream of
 * PaymentConfiguration models, each built from a PaymentConfigurationData entry.
 */
package bike.x.shared.service

import bike.x.shared.util.safeInject
import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.models.data.PaymentConfigurationData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class PaymentConfigurationsServiceImpl : PaymentConfigurationsService, KoinComponent {
    private val firestoreService: FirestoreService by safeInject()

    override fun configurationsForPlan(subscriptionPlanId: String): Flow<List<PaymentConfiguration>> {
        // mapLatest cancels an unfinished conversion when a newer snapshot arrives, and an empty
        // collection maps to an empty list.
        return firestoreService
            .fetchCollectionSnapshot<PaymentConfigurationData>(FirestoreService.Category.PaymentConfiguration(subscriptionPlanId))
            .mapLatest { configurations -> configurations.map { PaymentConfiguration(it) } }
    }
}
