package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot
import dev.gitlive.firebase.firestore.GeoPoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * A parking spot on the map, labelled with the number of bikes available there.
 */
open class ParkingSpotMarker(
    val id: String,
    val name: String,
    val location: GeoPoint?,
    val availableBikesCount: String,
    val isSelected: Flow<Boolean> = flowOf(false),
) {
    constructor(parkingSpot: ParkingSpot, label: String) : this(parkingSpot.uid, parkingSpot.name, parkingSpot.location.geopoint, label)

    /**
     * A marker built from the spots, pools and bikes the app holds; a populated one stands for the
     * bikes of the user's own journey.
     */
    class BasedOnLocal(
        isSelected: Flow<Boolean>,
        id: String,
        name: String,
        location: GeoPoint?,
        val isPopulated: Boolean,
        availableBikesCount: String,
    ) : ParkingSpotMarker(id, name, location, availableBikesCount, isSelected)
}
