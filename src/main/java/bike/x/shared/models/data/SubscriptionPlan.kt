/*
 * Turns a stored subscription plan record into a model whose services come from Koin injection,
 * copying scalar fields once at construction. Pool document references become a Flow of resolved
 * pools, and parking spots are derived from those pools' own spot flows and then flattened into
 * one list. Payment details come from the first configuration listed for the plan's uid.
 */
package bike.x.shared.models.data

import bike.x.shared.models.AppVariant
import bike.x.shared.models.BikeType
import bike.x.shared.models.PaymentPeriod
import bike.x.shared.models.SubscriptionType
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PoolsService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SubscriptionPlan(data: SubscriptionPlanData) : KoinComponent {
    private val appVariant: AppVariant by inject()
    private val paymentConfigurationsService: PaymentConfigurationsService by inject()
    private val poolsService: PoolsService by inject()
    /**
     * The not-null assertion throws for a record without a document ID, so construction fails
     * there.
     */
    val uid: String = data.documentID!!
    val name: String = data.name
    val type: SubscriptionType? = SubscriptionType(data.type)
    val reservationLifetime: Int = data.reservationLifetime
    /**
     * A record with no bike types gets a single standard type.
     */
    val bikeTypes: List<BikeType> = (data.bikeTypes ?: listOf(BikeType.STANDARD.type))
            .map { BikeType(it) }
    val shouldPay = type != null && type.shouldPay
    val merchant: String = data.merchant
    private val poolRefs: List<DocumentReference> = data.pools ?: emptyList()
    val pools: Flow<List<Pool>> = if (poolRefs.isEmpty()) {
        flowOf(emptyList())
    } else {
        // filterNotNull means combine emits only after every referenced pool has produced a
        // non-null value, so one unresolved reference holds back the whole list.
        combine(poolRefs.map {
            poolsService.poolByRef(it).filterNotNull()
        }) {
            it.toList()
        }
    }
    val parkingSpots = pools.transformLatest {
        // transformLatest drops the previous spot subscription whenever the pool list changes; no
        // pools give one empty list, as combine over no flows never emits.
        emitAll(if (it.isEmpty()) flowOf(emptyList()) else combine(it.map { it.parkingSpots }) { it.toList() })
    }.mapLatest { it.flatten() }
    /**
     * Checked once at construction, so a null type passes only if the allowed set itself contains
     * null.
     */
    val isValid = appVariant.allowedSubscriptionTypes.contains(type)
    val isViewOnly: Boolean = data.viewOnly
    val paymentConfiguration = paymentConfigurationsService.configurationsForPlan(uid).mapLatest { it.firstOrNull() }
    /**
     * With no configuration the safe call yields null, which is not NONE, so this emits false.
     */
    val isPaymentDirect = paymentConfiguration.mapLatest { it?.paymentPeriod == PaymentPeriod.NONE }

    override fun toString(): String = super.toString() + " (id: $uid type: $type isValid: $isValid)"
}
