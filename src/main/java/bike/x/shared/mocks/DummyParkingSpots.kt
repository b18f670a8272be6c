package bike.x.shared.mocks

import bike.x.shared.models.data.LocationData
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.ParkingSpotData
import dev.gitlive.firebase.firestore.GeoPoint

object DummyParkingSpots {
    /**
     * Ids foo, bar and baz hold zero, one and two beacons, with radius 10, 20 and 30. All three
     * share one cityId. 10.0.toLong() is just 10.
     */
    val parkingSpotsData = listOf(
        ParkingSpotData(
            id = "foo",
            title = "Spot 1 No beacons",
            pool = "Amsterdam",
            active = true,
            null,
            address = "Amsterdam CS",
            location = LocationData(
                radius = 10.0.toLong(),
                beacons = listOf(),
                center = GeoPoint(52.356324, 4.883442)
            ),
            cityId = "x.bike.mock",
            null
        ),
        ParkingSpotData(
            id = "bar",
            title = "Spot 2 With 1 beacon",
            pool = "Wassenaar",
            active = true,
            null,
            address = "Wassenaar weg",
            location = LocationData(
                radius = 20.0.toLong(),
                beacons = listOf("Beacon1"),
                center = GeoPoint(52.149942, 4.430459)
            ),
            cityId = "x.bike.mock",
            null
        ),
        ParkingSpotData(
            id = "baz",
            title = "Spot 3 With 2 beacons",
            pool = "Rotterdam",
            active = true,
            null,
            address = "Rotterdam Noord",
            location = LocationData(
                radius = 30.0.toLong(),
                beacons = listOf("Beacon1", "Beacon2"),
                center = GeoPoint(51.94394, 4.481255)
            ),
            cityId = "x.bike.mock",
            null
        )
    )
    /**
     * Kept in the same order as parkingSpotsData. The list is built once, when the object is first
     * used.
     */
    val parkingSpots = parkingSpotsData.map {
        ParkingSpot(it)
    }
}
