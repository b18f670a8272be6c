package bike.x.shared.models.data

import bike.x.shared.models.AccountState
import bike.x.shared.models.AppConfig
import bike.x.shared.models.BikeType
import bike.x.shared.models.SubscriptionType
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.util.asDate
import com.splendo.kaluga.base.utils.KalugaDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class User(
    data: UserData,
    open val displayName: String?,
    open val isAnonymous: Boolean,
) : KoinComponent {

    protected abstract val allReservations: Flow<List<Reservation>>
    abstract val activeReservations: Flow<List<Reservation>>

    abstract suspend fun deleteUserRequest(merchantId: String)

    private val appConfig: AppConfig by inject()

    internal val subscriptionsService: SubscriptionsService by inject()

    /**
     * Throws at construction if the user data has no document ID.
     */
    val uid: String = data.documentID!!

    val email: String? = data.email

    val phoneNumber: String? = data.phoneNumber

    val creationDate: KalugaDate? = data.creationTimestamp?.asDate

    val freshChatRestoreId: String? = data.freshChatRestoreId

    /**
     * A user with no stored type is treated as REGULAR, which affects requiresPaymentInfo.
     */
    val userType: UserType = data.type ?: UserType.REGULAR

    private val subscriptions = subscriptionsService.userSubscriptions

    private val merchants = data.merchants

    /**
     * Each type lookup takes only the first value, one subscription at a time. A later change to a
     * type is picked up only when the subscription list emits again.
     */
    private val types: Flow<List<Pair<Subscription, SubscriptionType?>>> = subscriptions.flatMapLatest { subscriptions: List<Subscription> ->
        flowOf(
            subscriptions.map { subscription: Subscription ->
                subscription to subscription.type.first()
            }
        )
    }

    /**
     * Each subscription comes paired with its looked-up type from the same emission. Subscriptions
     * with no type are dropped before keeping only those whose client matches the app config.
     */
    val clientSubscriptions: Flow<List<Subscription>> = types.mapLatest { types ->
        types
            .filter { it.second != null }
            .map { it.first }
            .filter { it.client == appConfig.client }
    }

    private val subscriptionValidities: Flow<List<Pair<Subscription, Boolean>>> = clientSubscriptions.flatMapLatest { clientSubscriptions: List<Subscription> ->
        flowOf(clientSubscriptions.map { subscription ->
            subscription to subscription.isValid.first()
        })
    }

    /**
     * Each subscription comes paired with its validity from the same clientSubscriptions emission.
     */
    val validSubscriptions: Flow<List<Subscription>> = subscriptionValidities.mapLatest { subscriptionValidities ->
        subscriptionValidities
            .filter { it.second }
            .map { it.first }
    }

    /**
     * mapLatest cancels lookups still running for an older list when a new list of valid
     * subscriptions arrives.
     */
    private val subscriptionUsabilities: Flow<List<Pair<Subscription, Boolean>>> = validSubscriptions.mapLatest { validSubscriptions: List<Subscription> ->
        validSubscriptions.map { subscription ->
            subscription to subscription.canBeUsed
        }
    }

    val usableSubscriptions: Flow<List<Subscription>> = subscriptionUsabilities.mapLatest { subscriptionUsabilities ->
        subscriptionUsabilities
            .filter { it.second }
            .map { it.first }
    }

    private val validSubscriptionPlans: Flow<List<SubscriptionPlan>> = validSubscriptions.flatMapLatest { validSubscriptions: List<Subscription> ->
        flowOf(validSubscriptions.map { subscription: Subscription ->
            subscription.subscriptionPlan.first()
        })
    }.mapLatest { list: List<SubscriptionPlan> ->
        list.filterNotNull()
    }

    // Regular users need payment info unless one of their valid plans does not require payment
    val requiresPaymentInfo: Flow<Boolean> = validSubscriptionPlans.mapLatest { plans: List<SubscriptionPlan> ->
        if (userType != UserType.REGULAR) false
        else plans.all { it.shouldPay }
    }

    private val pools: Flow<List<Pool>> = validSubscriptionPlans.flatMapLatest { plans: List<SubscriptionPlan> ->
        flowOf(plans.flatMap { plan -> plan.pools.first() })
    }

    /**
     * Combining an empty list of flows emits nothing, so no pools give one empty list instead.
     * Spots shared by several pools appear once after distinct.
     */
    val parkingSpots: Flow<List<ParkingSpot>> = pools.flatMapLatest { pools: List<Pool> ->
        if (pools.isEmpty()) flowOf(emptyList()) else combine(pools.map { pool ->
            pool.parkingSpots
        }) { parkingSpotLists ->
            parkingSpotLists.toList().flatten()
        }
    }.mapLatest { list: List<ParkingSpot> ->
        ParkingSpotsDistinct()(list)
    }

    // Each parking spot paired with the bike types currently available at it
    @Suppress("OPT_IN_USAGE")
    val parkingSpotsWithAvailableBikeTypes: Flow<List<Pair<ParkingSpot, Set<BikeType>>>> = pools.flatMapLatest { pools: List<Pool> ->
        if (pools.isEmpty()) flowOf(emptyList()) else combine(pools.map { pool ->
            pool.parkingSpots
        }) { parkingSpotLists ->
            parkingSpotLists.toList().flatten()
        }
    }.mapLatest { list: List<ParkingSpot> ->
        ParkingSpotsDistinct()(list)
    }.flatMapLatest { parkingSpots: List<ParkingSpot> ->
        // combine over no spots never emits either, so no spots give one empty list
        if (parkingSpots.isEmpty()) flowOf(emptyList()) else combine(parkingSpots.map { parkingSpot ->
            subscriptionsService.availableBikeTypesAtParkingSpot(parkingSpot.uid)
        }) { bikeTypeSets ->
            bikeTypeSets.mapIndexed { index, bikeTypes ->
                parkingSpots[index] to bikeTypes
            }
        }
    }

    /** INACTIVE while the user must pay and no subscription is usable yet (payment not set up). */
    fun accountState(): Flow<AccountState> = requiresPaymentInfo.combine(usableSubscriptions) { requires, usable -> if (requires && usable.isEmpty()) AccountState.INACTIVE else AccountState.ACTIVE }

    override fun toString(): String {
        return "${super.toString()} (id $uid email $email phone $phoneNumber merchants $merchants)"
    }
}
