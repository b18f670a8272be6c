// Stands in for Splendo's Kaluga (location): the device location from Android's LocationManager.
package com.splendo.kaluga.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.splendo.kaluga.base.ApplicationHolder
import com.splendo.kaluga.base.monitored
import com.splendo.kaluga.permissions.location.LocationPermission
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

sealed class Location {
    data class Time(val ms: Long)

    data class KnownLocation(val latitude: Double, val longitude: Double, val time: Time) : Location()

    object UnknownLocation : Location()
}

private val locationManager get() = ApplicationHolder.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

private fun android.location.Location.known() = Location.KnownLocation(latitude, longitude, Location.Time(time))

/** Location of the device for [permission]; unknown while the permission is not granted. */
class LocationStateRepo internal constructor(private val permission: LocationPermission) {

    private val androidPermission = if (permission.precise) Manifest.permission.ACCESS_FINE_LOCATION else Manifest.permission.ACCESS_COARSE_LOCATION

    private fun isGranted() = ApplicationHolder.applicationContext.checkSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED

    @Suppress("MissingPermission")
    private fun updates(): Flow<Location> = callbackFlow {
        val manager = locationManager
        val providers = manager.allProviders.filter { it != LocationManager.PASSIVE_PROVIDER }
        providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { trySend(it.known()) }
            ?: trySend(Location.UnknownLocation)
        val listener = LocationListener { trySend(it.known()) }
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
        awaitClose { manager.removeUpdates(listener) }
    }

    internal val locations: Flow<Location> = monitored { isGranted() }.flatMapLatest { granted ->
        if (granted) updates() else flowOf(Location.UnknownLocation)
    }
}

class LocationStateRepoBuilder {
    /**
     * The autoRequestPermission flag is ignored: this stub never asks for the location permission
     * and reports unknown until it is granted, whereas Kaluga requests it itself when the flag is
     * set.
     */
    @Suppress("UNUSED_PARAMETER")
    fun create(permission: LocationPermission, autoRequestPermission: Boolean): LocationStateRepo = LocationStateRepo(permission)
}

/** Known locations as they come, unknown while there is none. */
fun LocationStateRepo.location(): Flow<Location> = locations

/** Whether location services of the device are on. */
interface LocationMonitor {
    val isEnabled: Flow<Boolean>
    fun startMonitoring()

    class Builder {
        fun create(): LocationMonitor = object : LocationMonitor {
            override val isEnabled: Flow<Boolean> = monitored { locationManager.isLocationEnabled }
            override fun startMonitoring() = Unit
        }
    }
}
