/*
 * Serializable location record: an arrival radius, optional beacon ids, and a Firestore geopoint
 * that needs an explicit serializer.
 */
package bike.x.shared.models.data

import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.GeoPointSerializer
import kotlinx.serialization.Serializable

@Serializable
data class LocationData(
    val arrivalRadius: Long,
    val beaconIds: List<String>? = null,
    @Serializable(with = GeoPointSerializer::class)
    val geopoint: GeoPoint,
)
