// Stands in for Splendo's Kaluga (bluetooth): a Bluetooth LE stack whose only devices are simulated AXA locks.
package com.splendo.kaluga.bluetooth

import android.bluetooth.BluetoothManager
import android.content.Context
import com.splendo.kaluga.base.ApplicationHolder
import com.splendo.kaluga.base.monitored
import com.splendo.kaluga.bluetooth.device.ConnectionSettings
import com.splendo.kaluga.bluetooth.device.DeviceState
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest

interface BluetoothService {
    /** The state of the device with this identifier. */
    fun device(identifier: String): StateFlow<DeviceState>
}

class BluetoothBuilder {
    @Suppress("UNUSED_PARAMETER")
    fun create(connectionSettings: ConnectionSettings, autoRequestPermission: Boolean): BluetoothService = object : BluetoothService {
        override fun device(identifier: String) = SimulatedAxaLocks[identifier].state
    }
}

/** Whether Bluetooth of the device is on. */
interface BluetoothMonitor {
    val isEnabled: Flow<Boolean>
    fun startMonitoring()

    class Builder {
        fun create(): BluetoothMonitor = object : BluetoothMonitor {
            override val isEnabled: Flow<Boolean> = monitored {
                (ApplicationHolder.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isEnabled == true
            }
            override fun startMonitoring() = Unit
        }
    }
}

class Service internal constructor(val uuid: UUID, val characteristics: List<Characteristic>)

/** A characteristic of one connection: [value] notifies [stored] once notifications are enabled; writes go to [onWrite]. */
class Characteristic internal constructor(
    val uuid: UUID,
    private val stored: StateFlow<ByteArray>? = null,
    private val onWrite: (ByteArray) -> Unit = {},
) {
    private val notifying = MutableStateFlow(false)

    val value: Flow<ByteArray> = notifying.flatMapLatest { if (it && stored != null) stored else emptyFlow() }

    suspend fun enableNotification() { notifying.value = true }

    suspend fun writeValue(newValue: ByteArray) = onWrite(newValue)
}

/** The simulated AXA locks, one for each device identifier asked for; tests read and act on them here. */
object SimulatedAxaLocks {
    private val locks = mutableMapOf<String, SimulatedAxaLock>()

    @Synchronized
    operator fun get(identifier: String): SimulatedAxaLock = locks.getOrPut(identifier) { SimulatedAxaLock(identifier) }
}

/**
 * An AXA ring lock, locked when first met. Its GATT service has a status characteristic (byte 0 the ring, byte 1 the
 * button), a chain characteristic, an e-key characteristic taking the chunks of the e-key ([index, count] + text) and
 * a command characteristic taking [OPEN or CLOSE] + a pass key. A command needs the whole e-key of this connection and
 * a pass key not used before. Open opens the ring; close arms it, and the ring locks when the user closes it.
 */
class SimulatedAxaLock internal constructor(val identifier: String) {

    val name = "AXA:$identifier"

    internal val state = MutableStateFlow<DeviceState>(DeviceState.Disconnected(this))
    private val status = MutableStateFlow(byteArrayOf(RING_CLOSED, BUTTON_RELEASED))
    private val chain = MutableStateFlow(byteArrayOf(CHAIN_NOT_INSERTED))
    private val eKeyChunks = sortedMapOf<Int, String>()
    private var eKey: String? = null
    private val usedPassKeys = mutableSetOf<String>()

    val isRingClosed: Boolean get() = status.value[0] == RING_CLOSED
    val isRingArmed: Boolean get() = status.value[0] == RING_ARMED

    /** The user pushes the ring closed. */
    fun closeRing() {
        status.value = byteArrayOf(RING_CLOSED, status.value[1])
        if (chain.value[0] == CHAIN_INSERTED) chain.value = byteArrayOf(CHAIN_LOCKED)
    }

    internal fun connect() {
        if (state.value !is DeviceState.Disconnected) return
        state.value = DeviceState.Connecting(this)
        eKeyChunks.clear()
        eKey = null
        state.value = DeviceState.Connected.Idle(
            this,
            listOf(
                Service(
                    SERVICE,
                    listOf(
                        Characteristic(STATUS, status),
                        Characteristic(CHAIN, chain),
                        Characteristic(E_KEY, onWrite = ::writeEKey),
                        Characteristic(COMMAND, onWrite = ::writeCommand),
                    ),
                ),
            ),
        )
    }

    internal fun disconnect() {
        if (state.value !is DeviceState.Connected) return
        state.value = DeviceState.Disconnecting(this)
        state.value = DeviceState.Disconnected(this)
    }

    private fun writeEKey(bytes: ByteArray) {
        if (bytes.size < 2) return
        eKeyChunks[bytes[0].toInt()] = bytes.decodeToString(2)
        if (eKeyChunks.size == bytes[1].toInt()) eKey = eKeyChunks.values.joinToString("-")
    }

    private fun writeCommand(bytes: ByteArray) {
        if (bytes.size < 2 || eKey == null || !usedPassKeys.add(bytes.decodeToString(1))) return
        when (bytes[0]) {
            OPEN -> {
                status.value = byteArrayOf(RING_OPEN, status.value[1])
                if (chain.value[0] == CHAIN_LOCKED) chain.value = byteArrayOf(CHAIN_INSERTED)
            }
            CLOSE -> if (!isRingClosed) status.value = byteArrayOf(RING_ARMED, status.value[1])
        }
    }

    private companion object {
        val SERVICE: UUID = UUID.fromString("0000a0e0-0000-1000-8000-00805f9b34fb")
        val STATUS: UUID = UUID.fromString("0000a0e1-0000-1000-8000-00805f9b34fb")
        val CHAIN: UUID = UUID.fromString("0000a0e2-0000-1000-8000-00805f9b34fb")
        val E_KEY: UUID = UUID.fromString("0000a0e3-0000-1000-8000-00805f9b34fb")
        val COMMAND: UUID = UUID.fromString("0000a0e4-0000-1000-8000-00805f9b34fb")
        const val OPEN: Byte = 1
        const val CLOSE: Byte = 2
        const val RING_OPEN: Byte = 0
        const val RING_CLOSED: Byte = 1
        const val RING_ARMED: Byte = 8
        const val BUTTON_RELEASED: Byte = 0
        const val CHAIN_NOT_INSERTED: Byte = 0
        const val CHAIN_INSERTED: Byte = 1
        const val CHAIN_LOCKED: Byte = 2
    }
}
