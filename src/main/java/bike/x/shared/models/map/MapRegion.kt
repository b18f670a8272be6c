/*
 * Holds a map viewport's center and zoom, with the span built from the zoom by default.
 */
package bike.x.shared.models.map

import dev.gitlive.firebase.firestore.GeoPoint

data class MapRegion(
    val center: GeoPoint,
    val zoom: Double,
    val span: MapSpan = MapSpan(zoom)
)
