/*
 * Wraps a stored journey record and exposes its bike, lock, subscription, reservation, status and
 * running price as flows built from injected services. It also offers suspend actions that finish,
 * pause or resume the journey through the journeys service. The flows are chained with
 * transformLatest, so when the bike flow emits a new bike, its lock, lock state and keys are
 * followed again. The price joins the bike's type with the subscription's payment configuration.
 * Status is fixed to Finished for an inactive journey; otherwise it comes from the lock state
 * through the extension at the end.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.DocumentTimestamps
import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.util.asDate
import bike.x.shared.viewModels.payment.JourneyPaymentCalculator
import com.splendo.kaluga.base.utils.DefaultKalugaDate
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.GeoPointSerializer
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class Journey(val data: JourneyData) : DocumentTimestamps(data), KoinComponent {
    private val bikesService: BikesService = get()
    private val reservationsService: ReservationsService = get()
    private val journeysService: JourneysService by inject()
    private val subscriptionService: SubscriptionsService = get()

    /**
     * The !! means constructing a Journey from data without a documentID throws at once.
     */
    val uid = data.documentID!!
    val subscriptionID = data.subscription?.id
    val bikeReference = data.bike
    val creationTimestamp = data.creationTimestamp
    val updatedTimestampAsDate = updatedTimestamp?.asDate
    val startParkingSpot = data.startParkingSpot
    val statusUpdates = data.statusUpdates
    /**
     * With no activation timestamp this falls back to the construction time, so duration() starts
     * near zero.
     */
    val activationDate = activationTimestamp?.asDate ?: DefaultKalugaDate.now()
    val isActive = data.active == true

    /**
     * filterNotNull makes every flow derived from bike wait until a bike resolves instead of
     * emitting null.
     */
    val bike = bikesService.bikeByRef(bikeReference).filterNotNull()
    val subscription = subscriptionService.subscriptionByRef(data.subscription).filterNotNull()
    /**
     * transformLatest cancels collection of the previous bike's lock whenever a new bike is
     * emitted.
     */
    val lock = bike.transformLatest { emitAll(it.lock) }
    val lockState = lock.filterNotNull().transformLatest { currentLock -> emitAll(currentLock.state.filterNotNull()) }
    val keys = lock.filterNotNull().transformLatest { currentLock -> emitAll(currentLock.keys) }
    /**
     * For each bike, this follows the subscription's payment configuration, using null when the
     * subscription has none. It looks up the entry for the bike's type and builds a calculator
     * with the configuration's currency. filterNotNull means nothing is emitted while the
     * configuration or the entry for that type is missing.
     */
    val paymentCalculator = bike.transformLatest { bike ->
        emitAll(subscription.transformLatest { emitAll(it.paymentConfiguration ?: flowOf(null) ) }.mapLatest { config ->
            config?.get(bike.type)?.let { bikePaymentConfiguration ->
                JourneyPaymentCalculator(
                    bikePaymentConfiguration = bikePaymentConfiguration, 
                    currency = config.currency
                )
            }
        }.filterNotNull())
    }
    val reservation = reservationsService.reservationByRef(data.reservation).filterNotNull()
    /**
     * isActive is read once at construction. An inactive journey emits a single Finished and never
     * follows the lock.
     */
    val status = if (!isActive) flowOf(JourneyStatus.Finished) else lockState.mapLatest { lockState -> lockState.toJourneyStatus() }

    /**
     * Milliseconds from activation to the moment of the call; for example, activated 90,000 ms ago
     * gives 90000.
     */
    fun duration() = DefaultKalugaDate.now().millisecondSinceEpoch - activationDate.millisecondSinceEpoch

    /**
     * duration() is evaluated only when a calculator is emitted, so the price is not recomputed as
     * time passes unless the calculator flow emits again.
     */
    val price = paymentCalculator.mapLatest { it.priceForInterval(duration()) }
    val priceText = paymentCalculator.mapLatest { it.priceForIntervalText(duration()) }

    suspend fun finishAt(
        parkingSpotId: String, finishLocation: GeoPoint, isBikeDamaged: Boolean = false,
        defect: String? = null
    ) {
        // This suspends until a non-null bike arrives. It throws NoBikeException only if the bike
        // flow completes without emitting one.
        val bike = bike.firstOrNull() ?: throw JourneyException.NoBikeException()
        journeysService.finish(this, bike, parkingSpotId, finishLocation, isBikeDamaged, defect)
    }

    suspend fun pause(currentLocation: GeoPoint) {
        journeysService.pause(this, currentLocation)
    }

    /**
     * The bike comes from this journey's own flow, while the journey handed to the service is the
     * argument.
     */
    suspend fun resume(journey: Journey, currentLocation: GeoPoint) {
        val bike = bike.firstOrNull() ?: throw JourneyException.NoBikeException()
        journeysService.resume(bike, journey, currentLocation)
    }

    /**
     * The status of a Journey
     */
    sealed class JourneyStatus {
        /**
         * The Journey has finished
         */
        object Finished : JourneyStatus()
        /**
         * The Journey is currently running and the bike is being ridden
         */
        object Riding : JourneyStatus()
        /**
         * The Journey is paused
         */
        object Paused : JourneyStatus()

        /**
         * The Journey is in a transition state
         */
        sealed class Pending : JourneyStatus() {
            /**
             * The app is connecting to the [bike.x.shared.models.data.Lock]
             */
            object Connecting : Pending()

            /**
             * The app has connected to the [bike.x.shared.models.data.Lock]
             */
            object Connected : Pending()

            /**
             * The app is disconnecting from the [bike.x.shared.models.data.Lock]
             */
            object Disconnecting : Pending()

            /**
             * The app is disconnected from the [bike.x.shared.models.data.Lock]
             */
            object Disconnected : Pending()

            /**
             * The app is locking the bike
             */
            object Locking : Pending()

            /**
             * The app is unlocking the bike
             */
            object Unlocking : Pending()
        }
    }

    /**
     * A single status entry with the location and local time at which it was recorded; the geo
     * point and timestamp use the Firestore serializers.
     */
    @Serializable
    data class StatusUpdate(
        @Serializable(with = GeoPointSerializer::class)
        val location: GeoPoint,
        val status: StatusUpdates,
        @Serializable(
            with = TimestampSerializer::class
        ) val timestampLocal: Timestamp) {
        /**
         * SerialName makes the stored values the capitalised strings rather than the enum constant
         * names.
         */
        @Serializable
        enum class StatusUpdates {
            @SerialName("Active")
            ACTIVE,
            @SerialName("Paused")
            PAUSED,
            @SerialName("Finished")
            FINISHED,
        }
    }

    /**
     * The errors raised around journey actions; NoBikeException is thrown by finishAt and resume
     * when no bike is available.
     */
    sealed class JourneyException : Exception() {
        object NoStatusException : JourneyException()
        data class NotValidStatusException(val status: JourneyStatus) : JourneyException()
        class NoBikeException : JourneyException()
    }
    /**
     * Uses null-safe paths, so a journey without a bike or start spot prints null for that part.
     */
    override fun toString(): String =
        "${super.toString()} (id: $uid bike: ${bikeReference?.path} start: ${startParkingSpot?.path})"
}

/**
 * A lock waiting for the user to close it counts as locking.
 */
fun Lock.LockState.toJourneyStatus(): Journey.JourneyStatus = when (this) {
    Lock.LockState.CONNECTING -> Journey.JourneyStatus.Pending.Connecting
    Lock.LockState.CONNECTED -> Journey.JourneyStatus.Pending.Connected
    Lock.LockState.DISCONNECTING -> Journey.JourneyStatus.Pending.Disconnecting
    Lock.LockState.DISCONNECTED -> Journey.JourneyStatus.Pending.Disconnected
    Lock.LockState.LOCKING, Lock.LockState.WAITING_FOR_USER -> Journey.JourneyStatus.Pending.Locking
    // A locked bike counts as a paused journey and an unlocked one as riding. The when has no else
    // branch, so adding a LockState value fails to compile until it is mapped here.
    Lock.LockState.LOCKED -> Journey.JourneyStatus.Paused
    Lock.LockState.UNLOCKING -> Journey.JourneyStatus.Pending.Unlocking
    Lock.LockState.UNLOCKED -> Journey.JourneyStatus.Riding
}
