/*
 * Chooses the initial map region for each app variant: a Firestore GeoPoint given as latitude and
 * longitude, plus a second number passed to MapRegion.
 */
package bike.x.shared.models

import bike.x.shared.models.map.MapRegion
import dev.gitlive.firebase.firestore.GeoPoint

/**
 * HELLOBIKE, TSHBIKE and XBIKE have no branch and take the else region. Because of that else, a
 * newly added constant also compiles without an entry and silently gets the fallback.
 */
val AppVariant.mapRegion: MapRegion
    get() = when (this) {
        AppVariant.AZWEIO_COMPANION -> MapRegion(GeoPoint(53.0614518, 9.081364), 13.0)
        AppVariant.BIKEAWAY -> MapRegion(GeoPoint(51.33084, 3.29787), 13.4)
        AppVariant.CLICKRENT -> MapRegion(GeoPoint(52.66315421805332, 4.8250502517742095), 13.4)
        // Identical to CLICKRENT's region.
        AppVariant.CYCLERENT -> MapRegion(GeoPoint(52.66315421805332, 4.8250502517742095), 13.4)
        AppVariant.EBIKEPRO -> MapRegion(GeoPoint(48.858312, 2.337489), 12.0)
        AppVariant.MYHOTELBIKE -> MapRegion(GeoPoint(52.36928549440595, 4.8678256846583245), 10.0)
        AppVariant.NORDSEERAD -> MapRegion(GeoPoint(53.540463, 8.167235), 10.0)
        AppVariant.SIGHTSEEINGBIKE -> MapRegion(GeoPoint(51.735127, 4.9611), 7.0)
        AppVariant.VANDAM -> MapRegion(GeoPoint(52.261835, 4.493498), 13.0)
        AppVariant.VELUWEDEELFIETS -> MapRegion(GeoPoint(52.085837236437825, 5.83696644273938), 13.0)
        AppVariant.WINDMILLBIKE -> MapRegion(GeoPoint(51.884362, 4.637244), 13.0)
        AppVariant.WATERTAXI -> MapRegion(GeoPoint(51.90316509910443, 4.483855953414056), 16.0)
        AppVariant.ARRIVA_DEELFIETS -> MapRegion(GeoPoint(50.85023019637168, 5.698203602549834), 13.0)
        AppVariant.GOINGEASY_LOCK -> MapRegion(GeoPoint(52.08937039419527, 5.109973016560024), 13.0)
        AppVariant.HATUA -> MapRegion(GeoPoint(-1.2911577623297386, 36.79060937188814), 13.0)
        else -> MapRegion(GeoPoint(52.338, 4.873), 13.0)
    }
