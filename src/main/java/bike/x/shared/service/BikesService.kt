/*
 * Streams bikes as flows, looked up by id or document reference, or listed by parking spot or by
 * pool; a single bike may be null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Bike
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface BikesService {
    fun bikeById(bikeId: String): Flow<Bike?>
    fun bikeByRef(bikeRef: DocumentReference?): Flow<Bike?>
    fun bikesAtParkingSpot(parkingSpotId: String): Flow<List<Bike>>
    fun bikesAtPool(poolId: String?): Flow<List<Bike>>
}
