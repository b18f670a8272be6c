// Stands in for Splendo's Kaluga (permissions.bluetooth): the Bluetooth permission.
package com.splendo.kaluga.permissions.bluetooth

import android.Manifest
import android.os.Build
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionsBuilder

object BluetoothPermission : Permission()

fun PermissionsBuilder.registerBluetoothPermission() = register(BluetoothPermission::class) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        listOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
