// Stands in for Splendo's Kaluga (bluetooth.device): connection settings and the states of a device.
package com.splendo.kaluga.bluetooth.device

import com.splendo.kaluga.bluetooth.Service
import com.splendo.kaluga.bluetooth.SimulatedAxaLock

class ConnectionSettings(val reconnectionSettings: ReconnectionSettings) {
    sealed class ReconnectionSettings {
        object Never : ReconnectionSettings()
    }
}

sealed class DeviceState(private val device: SimulatedAxaLock) {
    val identifier: String get() = device.identifier
    val name: String get() = device.name

    /**
     * Here connect goes straight to Connected.Idle with its services already set; Kaluga first
     * passes through Connected.Discovering.
     */
    fun connect() = device.connect()
    fun disconnect() = device.disconnect()

    sealed class Connected(device: SimulatedAxaLock, val services: List<Service>) : DeviceState(device) {
        class Idle(device: SimulatedAxaLock, services: List<Service>) : Connected(device, services)
    }

    class Connecting(device: SimulatedAxaLock) : DeviceState(device)
    class Reconnecting(device: SimulatedAxaLock) : DeviceState(device)
    class Disconnecting(device: SimulatedAxaLock) : DeviceState(device)
    class Disconnected(device: SimulatedAxaLock) : DeviceState(device)

    override fun toString() = "${this::class.simpleName}($identifier)"
}
