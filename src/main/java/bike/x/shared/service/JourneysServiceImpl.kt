/*
 * Tracks the signed-in user's journeys and starts, finishes, pauses and resumes them against
 * Firestore. On the read side, auth-state flows feed the journey and subscription queries, and the
 * active journey list keeps only journeys whose subscription id matches one of the user's valid
 * subscriptions. On the write side, the public actions hand their work to a MainScope: start waits
 * for it and rethrows its errors, while finish, pause and resume return as soon as the work is
 * launched. createReservationAndJourney writes the reservation, journey and bike changes in one
 * Firestore batch and unlocks the bike only after that batch succeeds. Finishing locks and
 * disconnects the bike before it writes the finishing batch.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.JourneyData
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.Subscription
import bike.x.shared.service.FirestoreService.Category
import bike.x.shared.util.PerformActionState
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class JourneysServiceImpl : JourneysService, KoinComponent {

    /**
     * Failures raised while starting a journey. createJourneyData throws the three lookup errors,
     * and createReservationAndJourney throws InternalError when its batch fails. The two data
     * classes carry the reservation id in use, so two instances with the same id compare equal.
     */
    sealed class JourneyException : Exception() {
        data class CannotFindMerchant(val reservationId: String) : JourneyException()
        data class CannotFindSubscription(val reservationId: String) : JourneyException()

        object CannotFindUser : JourneyException()
        object InternalError : JourneyException()
    }

    private val authService by inject<UserAuthService>()
    internal val firestoreService by inject<FirestoreService>()
    private val reservationsService by inject<ReservationsService>()
    private val subscriptionsService by inject<SubscriptionsService>()
    /**
     * MainScope runs on the main dispatcher, and its SupervisorJob keeps one failed action from
     * cancelling the others.
     */
    private val coroutineScope = MainScope()

    /**
     * userClientSubs is declared below but read only inside the lambda, so it is first touched on
     * collection, after construction. combine re-filters whenever either the journey list or the
     * subscription list emits, and flatMapLatest drops both when the auth state changes.
     */
    private val allClientActiveJourneys: Flow<List<Journey>> = authService.authUserState.flatMapLatest {
        journeysForAuthState(it).combine(userClientSubs) { journeys, subscriptions ->
            filterBySubscription(journeys, subscriptions)
        }
    }

    internal val userClientSubs = authService.authUserState.flatMapLatest {
        validSubscriptionsForAuthState(it)
    }

    /**
     * Each auth-state emission restarts collection of allClientActiveJourneys.
     */
    override val activeJourneys = authService.authUserState.flatMapLatest {
        allClientActiveJourneys
    }

    private fun filterBySubscription(
        journeys: List<Journey>,
        clientSubscriptions: List<Subscription>
    ): List<Journey> {
        // A journey is kept only if its subscriptionID equals the uid of some subscription, so an
        // empty subscription list yields an empty result. For example, with journeys on
        // subscriptions A and B and subscriptions [B], only the B journey remains.
        return journeys.filter { journey ->
            clientSubscriptions.find {subscription ->
                subscription.uid == journey.subscriptionID
            } != null
        }
    }

    /**
     * Emits null while no one is logged in and switches to the new user's last journey on each
     * login change.
     */
    override val lastJourney = authService.loggedInUser.flatMapLatest {
        it?.let { user -> lastJourneyForUser(user) } ?: flowOf(null)
    }

    override val journeyChanges = authService.loggedInUser.flatMapLatest {
        // With no user the flow completes without emitting; otherwise journeyChangesFlow runs
        // inside a flow builder started once per user.
        it?.let { user -> flow { journeyChangesFlow(user) } } ?: emptyFlow()
    }

    override fun journeyById(journeyId: String): Flow<Journey?> {
        val journeyRef = Category.Journeys("").document(journeyId)
        // A missing document maps to null rather than failing, and mapLatest drops an unfinished
        // mapping when a newer snapshot arrives.
        return firestoreService.fetchDocumentSnapshot<JourneyData>(journeyRef).mapLatest { it?.let(::Journey) }
    }

    override suspend fun start(bike: Bike, parkingSpotId: String, startingLocation: GeoPoint) {
        // The work runs in MainScope, so the caller leaving does not cut it off; this waits for it
        // and rethrows what it throws, such as JourneyException.
        coroutineScope.async {
            startJourney(bike, parkingSpotId, startingLocation)
        }.await()
    }

    override suspend fun finish(
        journey: Journey,
        bike: Bike,
        parkingSpotId: String,
        finishingLocation: GeoPoint,
        bikeHadDefect: Boolean,
        bikeDefect: String?
    ) {
        // Returns as soon as the coroutine is launched, so the caller neither waits for the lock
        // and batch nor sees their exceptions.
        coroutineScope.launch {
            finishAndRemoveJourney(
                journey, bike, parkingSpotId, finishingLocation, bikeHadDefect, bikeDefect
            )
        }
    }

    override suspend fun pause(journey: Journey, currentLocation: GeoPoint) {
        coroutineScope.launch {
            // The action receives the launched coroutine's scope, not the caller's.
            PauseScopeAction(journey, this@JourneysServiceImpl, currentLocation).invoke(this)
        }
    }

    override suspend fun resume(bike: Bike, journey: Journey, currentLocation: GeoPoint) {
        // Like finish, this returns without waiting for the resume to complete.
        coroutineScope.launch {
            resumeJourney(bike, journey, currentLocation)
        }
    }

    /**
     * The reservation lookup or creation, the journey creation, the bike's parking spot removal
     * and the reservation deactivation all go into one batch, so they are stored together or not
     * at all. journeyRef is the batch's result value.
     */
    internal suspend fun createReservationAndJourney(
        bike: Bike,
        parkingSpotId: String,
        startingLocation: GeoPoint
    ) {
        debug("Starting journey for $bike")

        // Create Journey for Bike
        val result = firestoreService.batch {
            // Try finding existing Reservation
            val existingReservationData = findExistingReservationFor(parkingSpotId, bike.type)?.data
            debug("Existing reservation $existingReservationData")

            // Create new Reservation if no matching existing was found
            val reservationData = existingReservationData ?: run {
                val reservationData = reservationsService.createReservationData(parkingSpotId, bike.type)

                // A new reservation gets its documentID from the generated reference before the
                // journey is built, because createJourneyData needs the reservation id.
                create(Category.Reservations(""), reservationData).also { reservationRef ->
                    reservationData.documentID = reservationRef.id
                }

                reservationData
            }
            debug("Using reservation for Journey: $reservationData")

            // Add new Journey for Bike
            val newJourney = createJourneyData(reservationData.documentID!!, parkingSpotId, startingLocation, reservationData.subscription, bike)
            val journeyRef = create(Category.Journeys(""), newJourney.copy())

            // Remove Bike parking spot
            update(
                Category.Bikes(""),
                bike.data.copy(),
                false,
                FirestoreService.Field.PARKING_SPOT.value to FieldValue.delete
            )

            // Deactivate Reservation
            deactivate(
                Category.Reservations(""),
                reservationData.copy(endTime = Timestamp.now())
            )

            commit()
            journeyRef
        }
        // A failed batch wrote nothing, so the bike stays locked.
        if (result is PerformActionState.Failure) throw JourneyException.InternalError

        // Unlock Bike
        bike.unlock()
        debug("Unlocked")
    }

    /**
     * Takes only the first list emitted for the spot, or null if the flow completes empty, and
     * picks the first reservation with the same bike type. A null result makes the caller create a
     * new reservation.
     */
    private suspend fun findExistingReservationFor(parkingSpotId: String, bikeType: BikeType): Reservation? {
        return reservationsService.reservationsAt(parkingSpotId).firstOrNull()?.find {
            it.bikeType == bikeType
        }
    }

    private suspend fun createJourneyData(
        reservationId: String,
        parkingSpotId: String,
        startingLocation: GeoPoint,
        subscriptionReference: DocumentReference?,
        bike: Bike
    ): JourneyData {
        // requireNotNull throws IllegalArgumentException when the reservation has no subscription
        // reference, before any lookup is made.
        val subscription = subscriptionsService.subscriptionByRef(requireNotNull(subscriptionReference)).firstOrNull()
            ?: throw JourneyException.CannotFindSubscription(reservationId)

        val bikeReference = Category.Bikes("").document(bike.uid)
        // The merchant comes from the subscription's first plan, so an empty plan list or a plan
        // without a merchant fails with CannotFindMerchant.
        val merchantRef = subscription.subscriptionPlan.firstOrNull()?.merchant
            ?: throw JourneyException.CannotFindMerchant(reservationId)

        val reservationRef = Category.Reservations("").document(reservationId)

        // Uses the first emitted logged-in user; null means no one is signed in.
        val user = authService.loggedInUser.firstOrNull() ?: throw JourneyException.CannotFindUser
        val userRef = Category.Users.document(user.uid)

        val parkingSpotRef = Category.ParkingSpots("").document(parkingSpotId)

        debug("Journey to be created for $bike using $reservationId")

        // The journey starts with a single ACTIVE status update at the starting location.
        // Timestamp.now() is read twice, so the status time and startTime may differ slightly. The
        // stored subscription is the reference passed in, not the loaded subscription.
        return JourneyData(
            bike = bikeReference,
            merchantData = merchantRef,
            reservation = reservationRef,
            startingLocation = startingLocation,
            statusUpdates = listOf(
                Journey.StatusUpdate(
                    location = startingLocation,
                    status = Journey.StatusUpdate.StatusUpdates.ACTIVE,
                    Timestamp.now()
                )
            ),
            subscription = subscriptionReference,
            user = userRef,
            startTime = Timestamp.now(),
            startParkingSpot = parkingSpotRef
        )
    }

    private suspend fun finishAndRemoveJourney(
        journey: Journey,
        bike: Bike,
        parkingSpotId: String,
        finishingLocation: GeoPoint,
        isBikeDamaged: Boolean,
        bikeDefect: String?
    ) {
        debug("Finishing journey for $bike")
        // Nothing is written unless lock returns true. On failure only a debug line is logged and
        // the journey stays unchanged.
        if (bike.lock()) {
            debug("Bike locked")
            // Disconnecting follows a successful lock and comes before the finishing batch is
            // written.
            bike.disconnect()
            debug("Bike disconnected")

            val parkingSpotRef = Category.ParkingSpots("").document(parkingSpotId)
            // TODO assert database operations were a success
            firestoreService.batch {
                finishAndRemoveJourneyBatch(journey, finishingLocation, parkingSpotRef, isBikeDamaged, bike, bikeDefect)
            }
        } else {
            debug("Failed to lock bike")
        }
    }
}
