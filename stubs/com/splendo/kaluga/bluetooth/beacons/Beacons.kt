// Stands in for Splendo's Kaluga (bluetooth.beacons): Eddystone beacon monitoring; no beacons are around in the simulation.
package com.splendo.kaluga.bluetooth.beacons

import com.splendo.kaluga.bluetooth.BluetoothService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

data class BeaconID(val namespace: String, val instance: String) {
    fun asString() = namespace + instance
}

data class BeaconInfo(val beaconID: BeaconID)

@Suppress("UNUSED_PARAMETER")
class Beacons(bluetooth: BluetoothService, timeoutMs: Long) {
    private val monitoring = MutableStateFlow(false)

    /** Beacons seen within the timeout while monitoring. */
    val beacons: StateFlow<Set<BeaconInfo>> = MutableStateFlow(emptySet())

    suspend fun isMonitoring(): StateFlow<Boolean> = monitoring

    fun startMonitoring(coroutineScope: CoroutineScope) { monitoring.value = true }

    fun stopMonitoring() { monitoring.value = false }
}
