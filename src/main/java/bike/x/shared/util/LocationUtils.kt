package bike.x.shared.util

import com.splendo.kaluga.location.Location
import dev.gitlive.firebase.firestore.GeoPoint

/**
 * Metres as text: "850 m" below a kilometre, else kilometres with one decimal, e.g. "1.2 km".
 */
fun Int.asDistance(): String = if (this < 1000) "$this m" else "%.1f km".format(this / 1000.0)

/**
 * The distance in metres between the location and the point.
 */
fun distanceTo(location: Location.KnownLocation, geoPoint: GeoPoint): Double {
    val result = FloatArray(1)
    android.location.Location.distanceBetween(location.latitude, location.longitude, geoPoint.latitude, geoPoint.longitude, result)
    return result[0].toDouble()
}

fun Location.KnownLocation.toGeoPoint(): GeoPoint = GeoPoint(latitude, longitude)
