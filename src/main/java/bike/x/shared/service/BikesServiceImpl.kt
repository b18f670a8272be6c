/*
 * Streams bikes from Firestore as flows: one bike by id or document reference, or the active bikes
 * at a parking spot or in a pool. Each flow listens to snapshot updates, decodes each document
 * into BikeData and stamps it with its document id, then wraps it in Bike. Snapshot work runs on
 * the injected FirestoreService coroutine context. Listener errors are logged and end the flow,
 * and documents that fail to decode are logged and dropped.
 */
package bike.x.shared.service

import bike.x.shared.util.safeInject
import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.BikeData
import bike.x.shared.util.queryDocumentByState
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class BikesServiceImpl : BikesService, KoinComponent {

    /**
     * Supplies only the coroutine context that snapshot listening and decoding run on.
     */
    private val firestoreService: FirestoreService by safeInject()

    override fun bikeById(bikeId: String): Flow<Bike?> {
        // Builds the document reference through the Bikes category and hands it to bikeByRef, so
        // both lookups share one decoding path.
        return bikeByRef(
            FirestoreService.Category.Bikes("").document(bikeId)
        )
    }

    override fun bikeByRef(bikeRef: DocumentReference?): Flow<Bike?> {
        // A null reference throws IllegalArgumentException here, before any flow exists; the path
        // is re-resolved against the default Firestore instance.
        val bikeDocRef = Firebase.firestore.document(requireNotNull(bikeRef).path)
        // This try only covers building the flow; errors raised while collecting go to the catch
        // operator, which logs them and completes without emitting.
        val bikeDataFlow = try {
            bikeDocRef.snapshots
                .catch { e -> debug(e.toString()) }
                .map { snapshot ->
                    // Decode the snapshot and attach its document id; undecodable documents become null
                    try {
                        val bike = snapshot.data<BikeData>()
                        bike.documentID = snapshot.id
                        bike
                    } catch (e: Exception) {
                        debug("Failed to decode ${snapshot.reference.path} $e")
                        null
                    }
                }
                .flowOn(firestoreService.coroutineContext)
        } catch (e: Exception) {
            debug("Failed to fetch document ${bikeDocRef.path}")
            flowOf(null)
        }
        // Runs after flowOn, so wrapping happens in the collector's context; a null decode result
        // stays null instead of becoming a Bike.
        return bikeDataFlow.mapLatest { bikeData -> bikeData?.let { Bike(it) } }
    }

    override fun bikesAtParkingSpot(parkingSpotId: String): Flow<List<Bike>> {
        // Each emission is the full current list of active bikes, so a listener sees replacements
        // rather than deltas.
        return FirestoreService.Category.Bikes(parkingSpotId).query()
            .queryDocumentByState(DocumentState.ACTIVE)
            .snapshots.catch { e -> debug(e.toString()) }
            .map { snapshot ->
                snapshot.documents.mapNotNull {
                    // Missing and undecodable documents both map to null, so mapNotNull can make
                    // the list shorter than the snapshot.
                    if (it.exists) try {
                        val bike = it.data<BikeData>()
                        bike.documentID = it.id
                        bike
                    } catch (e: Exception) {
                        debug("Failed to decode ${it.reference.path} $e")
                        null
                    } else {
                        debug("Document ${it.id} doesn't exists anymore")
                        null
                    }
                }
            }
            .flowOn(firestoreService.coroutineContext)
            .mapLatest { bikes -> bikes.map { Bike(it) } }
    }

    override fun bikesAtPool(poolId: String?): Flow<List<Bike>> {
        // A null pool id throws IllegalArgumentException before any query is built.
        val pool = requireNotNull(poolId)
        // Matches bikes whose pool field holds a reference to the pool document, not its plain id
        // string.
        return FirestoreService.Category.Bikes()
            .query().where(FirestoreService.Field.POOL.value,
                Firebase.firestore.collection(FirestoreService.Collection.POOLS.path).document(pool))
            .queryDocumentByState(DocumentState.ACTIVE)
            .snapshots.catch { e -> debug(e.toString()) }
            .map { snapshot ->
                snapshot.documents.mapNotNull {
                    if (it.exists) try {
                        val bike = it.data<BikeData>()
                        bike.documentID = it.id
                        bike
                    } catch (e: Exception) {
                        debug("Failed to decode ${it.reference.path} $e")
                        null
                    } else {
                        debug("Document ${it.id} doesn't exists anymore")
                        null
                    }
                }
            }
            .flowOn(firestoreService.coroutineContext)
            .mapLatest { bikes -> bikes.map { Bike(it) } }
    }
}
