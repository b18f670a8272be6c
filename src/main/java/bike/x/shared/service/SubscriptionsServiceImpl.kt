/*
 * Exposes the signed-in user's subscriptions and the merchant's subscription plans as flows, and
 * lets a user cancel or resume a subscription. The user-specific flows switch with flatMapLatest
 * to the current user's Firestore subscriptions on each auth change. Plan lookups for a parking
 * spot go from plans to their pools to the pools' parking spots, and each stage is recombined
 * whenever any inner flow changes. Cancel and resume write the cancelled flag back through a
 * Firestore batch.
 */
package bike.x.shared.service

import bike.x.shared.util.safeInject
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
import kotlinx.coroutines.flow.transformLatest

import org.koin.core.component.KoinComponent

@OptIn(ExperimentalCoroutinesApi::class)
class SubscriptionsServiceImpl : SubscriptionsService, KoinComponent {

    private val userAuthService: UserAuthService by safeInject()
    private val firestoreService: FirestoreService by safeInject()
    internal val subscriptionsPlansService: SubscriptionPlansService by safeInject()

    /**
     * Switches to the new user's subscriptions whenever auth state changes, and emits an empty list
     * while signed out.
     */
    override val userSubscriptions: Flow<List<Subscription>> = userAuthService
        .authUserState.flatMapLatest { state ->
            (state as? AuthUserState.LoggedIn)?.let {
                firestoreService.fetchCollectionSnapshot<SubscriptionData>(FirestoreService.Category.Subscriptions(it.user.uid))
                    .mapLatest { data -> data.toSubscriptions() }
            } ?: flowOf(emptyList())
        }

    /**
     * Emits every pool of every merchant plan as one flat list, and restarts the inner combine
     * whenever the plan list changes.
     */
    private val plansPools: Flow<List<Pool>?> = subscriptionsPlansService
        .allSubscriptionPlansForMerchant
        .flatMapLatest {
            it.takeIf { it.isNotEmpty() }?.let {
                // Watches every plan's pools at once; combine re-emits whenever any one pool list
                // changes. With no plans, one empty list is emitted instead.
                combine(it.map { plan ->
                    plan.pools
                }) { pools -> pools.toList() }
            } ?: flowOf(emptyList())
        }.mapLatest {
            // A pool shared by two plans appears twice after flattening, and the next stage
            // removes such repeats.
            it?.flatten()
        }

    /**
     * Example: plans A and B both hold pool P, which has spots s1 and s2; the pools are [P, P],
     * the uid map keeps one P, and [s1, s2] is emitted.
     */
    private val plansParkingSpots: Flow<List<ParkingSpot>?> = plansPools
        .flatMapLatest {
            it?.takeIf { it.isNotEmpty() }?.let {
                // Keyed by uid so a pool appearing under several plans is watched only
                // once; the key is that ID.
                combine(it.associateBy { pool ->
                    pool.uid
                }.map { pool ->
                    pool.value.parkingSpots
                }) { parkingSpots -> parkingSpots.toList() }
            } ?: flowOf(emptyList())
        }.mapLatest {
            it?.flatten()
        }

    /**
     * Unions the bike types of every plan that covers the spot; a null plan list, which means the
     * spot was not found, gives an empty set.
     */
    override fun availableBikeTypesAtParkingSpot(parkingSpotId: String): Flow<Set<BikeType>> =
        subscriptionsPlansForParkingSpot(parkingSpotId).mapLatest { plans ->
            plans?.flatMap { it.bikeTypes }?.toSet().orEmpty()
        }

    override fun subscriptionByRef(subscriptionRef: DocumentReference?): Flow<Subscription?> {
        // A null reference throws IllegalArgumentException at call time, before any flow is
        // returned.
        val documentRef = requireNotNull(subscriptionRef)
        return firestoreService.fetchDocumentSnapshot<SubscriptionData>(documentRef).mapLatest { data ->
            data?.let { Subscription(it) }
        }
    }

    /**
     * Recomputes whenever the chosen plan or the user's subscriptions change; with no plan the
     * result is null.
     */
    override fun subscriptionForParkingSpot(parkingSpotId: String, bikeType: BikeType): Flow<Subscription?> =
        userSubscriptionsPlansForParkingSpot(parkingSpotId).mapLatest {
            selectParkingSpotPlan(it.orEmpty(), bikeType)
        }.combine(userSubscriptions) { plan, subscriptions ->
            plan?.let { findParkingSpotSubscription(subscriptions, it) }
        }

    /**
     * Null while signed out; otherwise the user's client subscription for the plan.
     */
    override suspend fun subscriptionForPlan(plan: SubscriptionPlan?): Flow<Subscription?> = userAuthService
        .authUserState
        .transformLatest {
            // transformLatest cancels the previous emission work each time the auth state changes.
            emitSubscriptionForPlan(it, plan)
        }

    override suspend fun cancelSubscription(userId: String, subscription: Subscription) {
        firestoreService.batch {
            // Writes a copy of the subscription data with cancelled set through the user's
            // subscriptions category, and commits within the same batch.
            update(FirestoreService.Category.Subscriptions(userId), subscription.data.copy(cancelled = true))
            commit()
        }
    }

    override suspend fun resumeSubscription(userId: String, subscription: Subscription) {
        firestoreService.batch {
            // The same write as cancelSubscription, with the flag cleared.
            update(FirestoreService.Category.Subscriptions(userId), subscription.data.copy(cancelled = false))
            commit()
        }
    }

    /**
     * Re-evaluates whenever either the plans or the watched parking spots change.
     */
    private fun subscriptionsPlansForParkingSpot(parkingSpotId: String): Flow<List<SubscriptionPlan>?> {
        return subscriptionsPlansService.allSubscriptionPlansForMerchant.combine(plansParkingSpots) { plans, parkingSpots ->
            // Nothing is found when no watched parking spot has this ID.
            plans.takeIf { parkingSpots.orEmpty().any { parkingSpot -> parkingSpot.uid == parkingSpotId } }
                ?.let { subscriptionPlansForParkingSpot(it, parkingSpotId) }
        }
    }

    /**
     * Null while signed out and an empty list when the user has no subscriptions; otherwise the
     * plans of the user's subscriptions that cover the spot.
     */
    private fun userSubscriptionsPlansForParkingSpot(parkingSpotId: String): Flow<List<SubscriptionPlan>?> {
        return userAuthService
            .loggedInUser
            .flatMapLatest { user ->
                user?.let { userSubscriptions } ?: flowOf(null)
            }
            .flatMapLatest { subscriptions ->
                subscriptions?.takeIf { it.isNotEmpty() }?.map {
                    // Each subscription yields its own plan flow, and combine waits for all of
                    // them and re-emits when any one changes.
                    it.subscriptionPlan
                }?.let { flows ->
                    combine(flows) { it.toList() }
                } ?: flowOf(subscriptions?.let { emptyList() })
            }
            .mapLatest {
                // Subscriptions whose plan resolved to null are dropped here.
                it?.filterNotNull()
            }
            .mapLatest { plans ->
                plans?.let { subscriptionPlansForParkingSpot(it, parkingSpotId) }
            }
    }
}
