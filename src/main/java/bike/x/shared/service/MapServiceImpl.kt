/*
 * Picks the map region from the app variant, recentred on the user when a location is known.
 */
package bike.x.shared.service

import bike.x.shared.models.AppVariant
import bike.x.shared.models.map.MapRegion
import bike.x.shared.models.mapRegion
import bike.x.shared.util.toGeoPoint
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MapServiceImpl : MapService, KoinComponent {

    private val appVariant: AppVariant by inject()
    private val locationService: LocationService by inject()

    override val defaultMapRegion: MapRegion
        get() = appVariant.mapRegion

    /**
     * Centred on the current location at the default zoom, once a location is known.
     */
    override suspend fun adjustedZoomAndCenter(): MapRegion =
        locationService.getKnownLocationOrNull().first()?.let {
            // Keeps the variant's zoom and changes only the centre. If the first value from
            // getKnownLocationOrNull is null, the variant's region is returned unchanged.
            MapRegion(it.toGeoPoint(), defaultMapRegion.zoom)
        } ?: defaultMapRegion
}
