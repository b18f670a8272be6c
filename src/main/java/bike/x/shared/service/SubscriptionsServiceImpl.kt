package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.Pool
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.models.data.SubscriptionPlan

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent

/**
 * flatMapLatest and mapLatest below are experimental coroutine APIs, hence the opt-in.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SubscriptionsServiceImpl : SubscriptionsService, KoinComponent {

    private val userAuthService: UserAuthService by safeInject()
    private val firestoreService: FirestoreService by safeInject()
    private val subscriptionsPlansService: SubscriptionPlansService by safeInject()

    /**
     * Switches to the new user's subscriptions whenever auth state changes, and emits null while
     * signed out.
     */
    override val userSubscriptions: Flow<List<Subscription>?> = userAuthService
        .authUserState.flatMapLatest { user ->
            user?.let {
                firestoreService.getFlow<Subscription>(Subscription.SubscriptionPath.REFERENCE.path(it.firebaseId))
            } ?: flowOf(null)
        }

    private val plansPools: Flow<List<Pool>?> = subscriptionsPlansService
        .allSubscriptionPlansForMerchant
        .flatMapLatest {
            it?.let {
                // Watches every plan's pools at once; combine re-emits whenever any one pool list
                // changes. With no plans, combine over an empty list emits nothing.
                combine(it.map { plan ->
                    firestoreService.getFlow<Pool>(SubscriptionPlan.Path.POOL.path(plan.documentID))
                }) { pools -> pools.toList() }
            } ?: flowOf(null)
        }.mapLatest {
            // combine yields one list per plan; flattened into a single pool list.
            it?.flatten()
        }

    private val plansParkingSpots: Flow<List<ParkingSpot>?> = plansPools
        .flatMapLatest {
            it?.let {
                // Keyed by documentID so a pool appearing under several plans is watched only
                // once; the key is that ID.
                combine(it.associateBy { pool ->
                    pool.documentID
                }.map { pool ->
                    firestoreService.getFlow<ParkingSpot>(Pool.Path.PARKING_SPOT.path(pool.key))
                }) { parkingSpots -> parkingSpots.toList() }
            } ?: flowOf(null)
        }.mapLatest {
            it?.flatten()
        }

    override fun availableBikeTypesAtParkingSpot(parkingSpotId: String): Flow<Set<BikeType>?> =
        subscriptionsPlansForParkingSpot(parkingSpotId).mapLatest { plans ->
            plans?.map { it.bikeType }?.toSet()
        }

    override fun subscriptionByRef(subscriptionRef: DocumentReference?): Flow<Subscription?> {
        // Throws IllegalArgumentException on null when called, before any flow is returned.
        val documentRef = requireNotNull(subscriptionRef)
        return firestoreService.fetchDocumentSnapshot<SubscriptionData>(documentRef).mapLatest { data ->
            data?.let { Subscription(it) }
        }
    }

    override fun subscriptionForParkingSpot(parkingSpotId: String, bikeType: BikeType): Flow<Subscription?> =
        userSubscriptionsPlansForParkingSpot(parkingSpotId).mapLatest {
            it?.firstOrNull { plan ->
                plan.bikeType == bikeType
            }
        }.filterNotNull().flatMapLatest {
            firestoreService.getFlow<Subscription>(SubscriptionPlan.Path.SUBSCRIPTION.path(it.documentID))
        }

    /**
     * The signed-in user only gates the flow: null while signed out. The path depends on the plan
     * alone.
     */
    override suspend fun subscriptionForPlan(plan: SubscriptionPlan): Flow<Subscription?> = userAuthService
        .authUserState
        .flatMapLatest {
            it?.let {
                firestoreService.getFlow<Subscription>(
                    SubscriptionPlan.Path.SUBSCRIPTION
                        .path(plan.documentID)
                )
            } ?: flowOf(null)
        }

    override suspend fun cancelSubscription(userId: String, subscription: Subscription) {
        // Batched so the plan update and both deletes commit together or not at all.
        firestoreService.batch {
            val plansRef =
                subscription.plan.path(subscription.plan.discriminator.path(subscription.plan.documentID, null))
            val userPlansRef =
                subscription.plan
                    .path(subscription.plan.discriminator.path(subscription.plan.documentID, userId))
            val userSubscriptionRef = Subscription.Path.SUBSCRIPTION.path(userId, subscription.documentID)
            update(plansRef,
                SubscriptionPlan.Key.SUBSCRIPTION.value to subscription.documentID.toValue(),
                SubscriptionPlan.Key.SUBSCRIBERS.value to subscription.documentID.toValue(append = true)
            )
            delete(userPlansRef)
            delete(userSubscriptionRef)
        }
    }

    override suspend fun resumeSubscription(userId: String, subscription: Subscription) {
        // Batched so the plan update and both sets commit together or not at all.
        firestoreService.batch {
            val userOtherPlanRef =
                subscription.plan
                    .path(subscription.plan.discriminator.path(subscription.plan.documentID, userId))
            val userSubscriptionRef = Subscription.Path.SUBSCRIPTION.path(userId, subscription.documentID)
            val plansRef =
                subscription.plan.path(subscription.plan.discriminator.path(subscription.plan.documentID, null))
            update(plansRef,
                SubscriptionPlan.Key.SUBSCRIPTION.value to subscription.documentID.toValue(),
                SubscriptionPlan.Key.SUBSCRIBERS.value to subscription.documentID.toValue(append = true)
            )
            set(userOtherPlanRef, subscription.plan)
            set(userSubscriptionRef, subscription)
        }
    }

    private fun subscriptionsPlansForParkingSpot(parkingSpotId: String): Flow<List<SubscriptionPlan>?> {
        return userAuthService.loggedInUser.flatMapLatest { user ->
            user?.pools?.map { poolRef ->
                firestoreService.getFlow<SubscriptionPlan>(poolRef)
            }?.let { flows ->
                combine(flows) { it.toList() }
            }?.map { it.flatten() } ?: flowOf(null)
        }.combine(plansParkingSpots) { plans, parkingSpots ->
            plans?.let {
                // If no watched parking spot has this ID, the ref is null and only plans whose
                // parkingSpotRef is null pass the filter.
                val parkingSpotRef = parkingSpots?.find { parkingSpot ->
                    parkingSpot.documentID == parkingSpotId
                }?.parkingSpotRef()
                return@combine plans.filter { plan ->
                    plan.parkingSpotRef == parkingSpotRef
                }
            }
            return@combine null
        }
    }

    private fun userSubscriptionsPlansForParkingSpot(parkingSpotId: String): Flow<List<SubscriptionPlan>?> {
        return userAuthService
            .loggedInUser
            .flatMapLatest { result ->
                result?.let { user ->
                    user.subscriptions?.map { subscription ->
                        firestoreService.getFlow<Subscription>(subscription)
                    }?.let { flows ->
                        combine(flows) { it.toList() }
                    }
                } ?: flowOf(null)
            }
            .flatMapLatest { subscriptions ->
                subscriptions?.mapNotNull {
                    // Subscriptions that failed to load are skipped here.
                    it?.plan
                }?.map {
                    firestoreService.getFlow<SubscriptionPlan>(it)
                }?.let { flows ->
                    combine(flows) { it.toList() }
                } ?: flowOf(null)
            }
            .mapLatest {
                // Drops plans that no longer exist.
                it?.filterNotNull()
            }
            .combine(plansParkingSpots) { plans, parkingSpots ->
                plans?.let {
                    val parkingSpotRef = parkingSpots?.find { parkingSpot ->
                        parkingSpot.documentID == parkingSpotId
                    }?.parkingSpotRef()
                    return@combine plans.filter { plan ->
                        plan.parkingSpotRef == parkingSpotRef
                    }
                }
                return@combine null
            }
    }
}
