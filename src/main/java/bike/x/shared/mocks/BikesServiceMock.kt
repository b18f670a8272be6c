/*
 * Serves bike lookups from a fixed in-memory list that the companion builds once. The exception is
 * bikesAtPool, which returns whatever a caller has put in bikesAtPoolValue and counts its own
 * calls. Each lookup wraps the matching BikeData in Bike and returns a flow that emits once.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.BikeData
import bike.x.shared.models.data.BikeStatus
import bike.x.shared.service.BikesService
import bike.x.shared.service.FirestoreService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf

class BikesServiceMock : BikesService {

    companion object {
        /**
         * Ids start at 1001 and rise by one, so count 3 gives "1001", "1002" and "1003". Each call
         * starts again at 1001, so separate calls produce the same ids.
         */
        fun generateBikes(count: Int, pool: String, parkingSpot: String, status: String) = (1..count).map {
            BikeData(
                (it + 1000).toString(),
                null,
                null,
                FirestoreService.Category.ParkingSpots(pool).document(parkingSpot),
                null,
                FirestoreService.Category.Pools.document(pool),
                status,
                null,
                null
            )
        }

        /**
         * There are fifteen bikes. Nine available bikes sit at foo in pool 1. At bar in pool 2
         * there are three available, two in use and one broken. Because every batch starts at
         * 1001, id "1001" occurs four times.
         */
        private val bikes = listOf(
            generateBikes(
                count = 9,
                pool = "1",
                parkingSpot = "foo",
                status = BikeStatus.AVAILABLE.value
            ),
            // pool 2 bar
            generateBikes(
                count = 3,
                pool = "2",
                parkingSpot = "bar",
                status = BikeStatus.AVAILABLE.value
            ),
            generateBikes(
                count = 2,
                pool = "2",
                parkingSpot = "bar",
                status = BikeStatus.IN_USE.value
            ),
            generateBikes(
                count = 1,
                pool = "2",
                parkingSpot = "bar",
                status = BikeStatus.BROKEN.value
            )
        ).flatten()
    }

    /**
     * find returns the first match, so "1001" resolves to the pool 1 bike at foo. An unknown id
     * emits null.
     */
    override fun bikeById(bikeId: String): Flow<Bike?> =
        bikes.find { it.documentID == bikeId }.let { flowOf(it?.let { Bike(it) }) }

    /**
     * A null reference gives a null id, and no generated id is null, so the flow emits null.
     */
    override fun bikeByRef(bikeRef: DocumentReference?): Flow<Bike?> =
        bikes.find { it.documentID == bikeRef?.id }.let { flowOf(it?.let { Bike(it) }) }

    /**
     * Matches on the id of each bike's parking spot reference. "bar" gives all six pool 2 bikes of
     * every status, and "foo" gives the nine pool 1 bikes.
     */
    override fun bikesAtParkingSpot(parkingSpotId: String): Flow<List<Bike>> =
        flowOf(bikes.filter { it.parkingSpot?.id == parkingSpotId }.map { Bike(it) })

    val bikesAtPoolValue = MutableStateFlow<List<Bike>?>(null)
    val bikesAtPoolCalledTimes = MutableStateFlow(0)
    /**
     * Reads bikesAtPoolValue when called, not when the flow is collected, and ignores poolId. A
     * null value yields an empty list. Each call adds one to bikesAtPoolCalledTimes, even if the
     * flow is never collected.
     */
    override fun bikesAtPool(poolId: String?): Flow<List<Bike>> {
        return flowOf(bikesAtPoolValue.value ?: emptyList<Bike>()).also {
            //update calledTimes
            bikesAtPoolCalledTimes.value = bikesAtPoolCalledTimes.value + 1
        }
    }
}
