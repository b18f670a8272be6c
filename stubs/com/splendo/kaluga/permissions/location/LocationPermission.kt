// Stands in for Splendo's Kaluga (permissions.location): the location permission.
package com.splendo.kaluga.permissions.location

import android.Manifest
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionsBuilder

data class LocationPermission(val background: Boolean = false, val precise: Boolean = false) : Permission()

fun PermissionsBuilder.registerLocationPermission() = register(LocationPermission::class) { permission ->
    listOfNotNull(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION.takeIf { permission.precise },
        Manifest.permission.ACCESS_BACKGROUND_LOCATION.takeIf { permission.background },
    )
}
