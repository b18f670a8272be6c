package bike.x.shared.service

import bike.x.shared.models.AppVariant
import bike.x.shared.models.map.MapRegion
import bike.x.shared.models.mapRegion
import bike.x.shared.util.toGeoPoint
import com.splendo.kaluga.location.Location
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MapServiceImpl : MapService, KoinComponent {

    private val appVariant: AppVariant by inject()
    private val locationService: LocationService by inject()

    override val defaultMapRegion: MapRegion
        get() = appVariant.mapRegion

    /**
     * Centred on the current location at the default zoom, or the default region without a location.
     */
    override suspend fun adjustedZoomAndCenter(): MapRegion =
        (locationService.currentLocation.value as? Location.KnownLocation)?.let {
            MapRegion(it.toGeoPoint(), defaultMapRegion.zoom)
        } ?: defaultMapRegion
}
