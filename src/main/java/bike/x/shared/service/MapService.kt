/*
 * Gives the map region to show by default, and one adjusted to the user's location.
 */
package bike.x.shared.service

import bike.x.shared.models.map.MapRegion

interface MapService {
    val defaultMapRegion: MapRegion
    suspend fun adjustedZoomAndCenter(): MapRegion
}
