/*
 * Defines three active parking spot records, each in a different pool, and wraps them as
 * ParkingSpot objects in the same order.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.LocationData
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.ParkingSpotData
import bike.x.shared.service.FirestoreService
import dev.gitlive.firebase.firestore.GeoPoint

/**
 * The pool document ids here differ from the "1" and "2" that the bikes in BikesServiceMock use.
 * Ids foo and bar still match those bikes' parking spot ids, so bikesAtParkingSpot finds bikes for
 * them. No bike points at baz.
 */
object DummyParkingSpots {
    /**
     * Ids foo, bar and baz hold zero, one and two beacons, with radius 10, 20 and 30.
     */
    val parkingSpotsData = listOf(
        ParkingSpotData(
            documentID = "foo",
            name = "Spot 1 No beacons",
            pool = FirestoreService.Category.Pools.document("Amsterdam"),
            active = true,
            address = "Amsterdam CS",
            location = LocationData(
                arrivalRadius = 10,
                beaconIds = listOf(),
                geopoint = GeoPoint(52.356324, 4.883442)
            ),
        ),
        ParkingSpotData(
            documentID = "bar",
            name = "Spot 2 With 1 beacon",
            pool = FirestoreService.Category.Pools.document("Wassenaar"),
            active = true,
            address = "Wassenaar weg",
            location = LocationData(
                arrivalRadius = 20,
                beaconIds = listOf("Beacon1"),
                geopoint = GeoPoint(52.149942, 4.430459)
            ),
        ),
        ParkingSpotData(
            documentID = "baz",
            name = "Spot 3 With 2 beacons",
            pool = FirestoreService.Category.Pools.document("Rotterdam"),
            active = true,
            address = "Rotterdam Noord",
            location = LocationData(
                arrivalRadius = 30,
                beaconIds = listOf("Beacon1", "Beacon2"),
                geopoint = GeoPoint(51.94394, 4.481255)
            ),
        )
    )
    /**
     * Built when the object is first accessed. The order follows parkingSpotsData, so index 0 is
     * foo, 1 is bar and 2 is baz.
     */
    val parkingSpots = parkingSpotsData.map {
        ParkingSpot(it)
    }
}
