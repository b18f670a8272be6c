/*
 * Maps the app's Firestore layout onto references, queries and flows. Collection and Field hold
 * the names, and Category turns a collection plus an optional filter into a CollectionReference,
 * DocumentReference or Query. The fetch functions turn snapshots into decoded flows that run on
 * coroutineContext. Each fetch flow logs a snapshot error and then completes, so collectors see
 * the flow end rather than an exception. Writes go through batch, which wraps the result of a
 * FirestoreBatch action in a PerformActionState.
 */
package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.util.PerformActionState
import bike.x.shared.util.queryDocumentByState
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.serializer
import kotlin.coroutines.CoroutineContext

/**
 * Names the Firestore collections and fields, and reads and writes documents in [coroutineContext].
 */
class FirestoreService(val coroutineContext: CoroutineContext) {

    /**
     * Top-level collection paths; Category.PaymentConfiguration nests its path under one
     * subscription plan document instead.
     */
    enum class Collection(val path: String) {
        USERS("users"),
        BIKES("bikes"),
        LOCKS("locks"),
        KEYS("keys"),
        POOLS("pools"),
        PARKING_SPOTS("parkingSpots"),
        JOURNEYS("journeys"),
        RESERVATIONS("reservations"),
        SUBSCRIPTIONS("subscriptions"),
        SUBSCRIPTION_PLANS("subscriptionPlans"),
        PAYMENT_CONFIGURATIONS("paymentConfigurations"),
        DELETE_USER("deleteUserRequests"),
    }

    /**
     * The serialised names of the fields of the *Data classes.
     */
    enum class Field(val value: String) {
        CREATION_TIMESTAMP("creationTimestamp"),
        ACTIVATION_TIMESTAMP("activationTimestamp"),
        UPDATED_TIMESTAMP("updatedTimestamp"),
        DEACTIVATION_TIMESTAMP("deactivationTimestamp"),
        ACTIVE("active"),
        PARKING_SPOT("parkingSpot"),
        POOL("pool"),
        USER("user"),
        DEVICE_ID("deviceId"),
        /**
         * The value is spelled lockID, with a capital ID, unlike deviceId; Keys filters on this
         * exact string.
         */
        LOCK_ID("lockID"),
    }

    /**
     * A collection; with a non-empty [id] its query keeps the documents whose [field] points at
     * document [id] of [reference] (or equals [id] when there is no reference).
     */
    sealed class Category(
        private val path: String,
        private val field: Field? = null,
        private val reference: Collection? = null,
        private val id: String = "",
    ) {
        object Users : Category(Collection.USERS.path)
        object Locks : Category(Collection.LOCKS.path)
        object Pools : Category(Collection.POOLS.path)
        object SubscriptionPlans : Category(Collection.SUBSCRIPTION_PLANS.path)
        object DeleteUser : Category(Collection.DELETE_USER.path)
        /**
         * With the default empty id, query() returns the whole bikes collection. With an id, it
         * keeps the bikes whose parkingSpot field references parkingSpots/<id>.
         */
        class Bikes(parkingSpotId: String = "") : Category(Collection.BIKES.path, Field.PARKING_SPOT, Collection.PARKING_SPOTS, parkingSpotId)
        /**
         * Keys has no reference collection, so lockID is compared with the raw id string rather
         * than with a document reference.
         */
        class Keys(lockId: String = "") : Category(Collection.KEYS.path, Field.LOCK_ID, null, lockId)
        class ParkingSpots(poolId: String = "") : Category(Collection.PARKING_SPOTS.path, Field.POOL, Collection.POOLS, poolId)
        /**
         * Journeys, Reservations and Subscriptions require a user id. An empty string, as
         * ReservationsServiceImpl passes for document lookups, leaves query() unfiltered.
         */
        class Journeys(userId: String) : Category(Collection.JOURNEYS.path, Field.USER, Collection.USERS, userId)
        class Reservations(userId: String) : Category(Collection.RESERVATIONS.path, Field.USER, Collection.USERS, userId)
        class Subscriptions(userId: String) : Category(Collection.SUBSCRIPTIONS.path, Field.USER, Collection.USERS, userId)
        /**
         * A subcollection under one plan document, for example
         * subscriptionPlans/p1/paymentConfigurations for plan id p1; it has no field filter.
         */
        class PaymentConfiguration(subscriptionPlanId: String) :
            Category("${Collection.SUBSCRIPTION_PLANS.path}/$subscriptionPlanId/${Collection.PAYMENT_CONFIGURATIONS.path}")

        fun collection(): CollectionReference = Firebase.firestore.collection(path)

        /**
         * Uses only path, so the filter arguments have no effect on document lookups.
         */
        fun document(id: String): DocumentReference = collection().document(id)

        /**
         * For example, ParkingSpots("p1") gives where("pool", pools/p1), Keys("k") gives
         * where("lockID", "k"), and Users, or any category with an empty id, gives the bare
         * collection.
         */
        fun query(): Query = if (field == null || id.isEmpty()) collection() else collection().where(
            field.value,
            reference?.let { Firebase.firestore.collection(it.path).document(id) } ?: id
        )
    }

    /**
     * Holds the documents that a changes snapshot reports as active and those it reports as
     * removed; FetchCollectionChangesSnapshotCollector fills it.
     */
    data class ActiveToRemovedDocuments<out T>(val active: List<T>, val removed: List<T>)

    /**
     * Emits the decoded document each time its snapshot changes. T is reified, so its serializer
     * is picked at the call site. After a snapshot error the flow logs it and completes with no
     * further values.
     */
    internal inline fun <reified T> fetchDocumentSnapshot(reference: DocumentReference): Flow<T?> =
        flow {
            reference.snapshots
                .catch { debug("Failed to fetch document snapshot: $it") }
                .collect(FetchDocumentSnapshotCollector(this, this@FirestoreService, serializer<T>()))
        }.flowOn(coroutineContext)

    /**
     * Builds the query in three steps: the category's filter, then the document state filter
     * (ACTIVE by default), then the caller's extra clause. LocksServiceImpl uses that extra clause
     * to add a deviceId condition.
     */
    internal inline fun <reified T> fetchCollectionSnapshot(
        category: Category,
        state: DocumentState = DocumentState.ACTIVE,
        crossinline query: Query.() -> Query = { this },
    ): Flow<List<T>> = flow {
        category.query().queryDocumentByState(state).query().snapshots
            .catch { debug("Failed to fetch collection snapshot: $it") }
            .collect(FetchCollectionSnapshotCollector(this, this@FirestoreService, serializer<T>()))
    }.flowOn(coroutineContext)

    /**
     * Takes no extra query clause, only the category filter and the document state filter.
     */
    internal inline fun <reified T> fetchCollectionChangesSnapshot(
        category: Category,
        state: DocumentState = DocumentState.ACTIVE,
    ): Flow<ActiveToRemovedDocuments<T>> = flow {
        category.query().queryDocumentByState(state).snapshots
            .catch { debug("Failed to fetch collection snapshot: $it") }
            .collect(FetchCollectionChangesSnapshotCollector(this, this@FirestoreService, serializer<T>()))
    }.flowOn(coroutineContext)

    /**
     * Runs [action] on a new [FirestoreBatch]; the action commits it. A thrown exception becomes a Failure.
     */
    suspend fun <R> batch(action: suspend FirestoreBatch.() -> R): PerformActionState<R> = try {
        // The action runs inside try, so an exception thrown while building or committing the
        // batch becomes a Failure instead of reaching the caller.
        PerformActionState.Success(FirestoreBatch().action())
    } catch (e: Exception) {
        debug("Batch failed: $e")
        // Falls back to toString when the exception has no message, so the failure text is never
        // null.
        PerformActionState.Failure(e.message ?: e.toString())
    }
}

/**
 * Values written as they are, without encoding: the server-side sentinels.
 */
val Any.isPreEncoded: Boolean
    get() = this is FieldValue || this == Timestamp.ServerTimestamp
