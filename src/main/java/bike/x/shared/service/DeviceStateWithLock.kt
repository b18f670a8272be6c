/*
 * Pairs a Bluetooth device identifier with flows of its device state and its lock data.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Lock

import com.splendo.kaluga.bluetooth.device.DeviceState

import kotlinx.coroutines.flow.Flow

data class DeviceStateWithLock(
    val deviceId: String,
    val device: Flow<DeviceState>,
    val lock: Flow<Lock>
)
