/*
 * Derives the visible parking spots from the merchant's subscription plans, and reads single spots
 * from Firestore. Each new plan list cancels the previous combine and starts a new one over the
 * plans' parkingSpots flows. That combine waits until every plan's spot flow has emitted, and
 * distinctBy keeps the first spot with a given uid.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.ParkingSpotData
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ParkingSpotsServiceImpl : ParkingSpotsService, KoinComponent {

    private val firestoreService: FirestoreService by inject()
    private val subscriptionPlansService: SubscriptionPlansService by inject()

    /**
     * The active spots of the pools of the merchant's plans, each once; shown with or without a
     * signed-in user.
     */
    override val parkingSpotsWithBikeTypes: Flow<List<ParkingSpot>> =
        subscriptionPlansService.allSubscriptionPlansForMerchant.flatMapLatest { plans ->
            if (plans.isEmpty()) flowOf(emptyList())
            else combine(plans.map { it.parkingSpots }) { spots -> spots.toList().flatten().distinctBy(ParkingSpot::uid) }
        }

    /**
     * Follows the same plan-derived list, so the answer changes whenever any plan's spots change.
     */
    override val hasPublicParkingSpots: Flow<Boolean> = parkingSpotsWithBikeTypes.mapLatest { it.isNotEmpty() }

    /**
     * ParkingSpots() with no pool id only supplies the collection path for the document.
     */
    override fun parkingSpot(id: String): Flow<ParkingSpot?> =
        parkingSpotByRef(FirestoreService.Category.ParkingSpots().document(id))

    /**
     * A null reference yields a single null instead of a Firestore listener; a missing document
     * also maps to null.
     */
    override fun parkingSpotByRef(ref: DocumentReference?): Flow<ParkingSpot?> =
        ref?.let { firestoreService.fetchDocumentSnapshot<ParkingSpotData>(it).mapLatest { data -> data?.let(::ParkingSpot) } }
            ?: flowOf(null)
}
