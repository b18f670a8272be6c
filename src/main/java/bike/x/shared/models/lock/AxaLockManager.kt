package bike.x.shared.models.lock

import bike.x.shared.models.data.Lock
import bike.x.shared.models.data.LockKey
import bike.x.shared.service.AxaLockKeySession
import bike.x.shared.service.AxaLockKeySessionService
import com.splendo.kaluga.bluetooth.device.DeviceState
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Talks the AXA protocol with one lock device: its status characteristic carries the ring (byte 0) and the button
 * (byte 1), its chain characteristic the chain; the e-key is written chunk by chunk ([index, count] + chunk) to
 * authenticate, and each open or close command ([command] + pass key) spends the next pass key of the key session.
 */
class AxaLockManager(
    private val deviceStateFlow: Flow<DeviceState>,
    private val lockFlow: Flow<Lock>,
    override val coroutineContext: CoroutineContext,
) : CoroutineScope, KoinComponent {

    private val keySession: AxaLockKeySessionService by inject()

    private suspend fun characteristic(uuid: UUID) = (deviceStateFlow.first() as? DeviceState.Connected)
        ?.services?.flatMap { it.characteristics }?.firstOrNull { it.uuid == uuid }

    private fun values(uuid: UUID): Flow<ByteArray> = deviceStateFlow.flatMapLatest { state ->
        (state as? DeviceState.Connected)?.services?.flatMap { it.characteristics }?.firstOrNull { it.uuid == uuid }?.value ?: emptyFlow()
    }

    val ringLock = AxaLockRingLock(values(STATUS), coroutineContext)
    val chainLock: HotStateFlowRepo<AxaLockChainLockState> = AxaLockChainLock(values(CHAIN), coroutineContext)
    private val button = AxaLockButton(values(STATUS), coroutineContext)
    private val buttonEvent = AxaLockButtonEvent(values(STATUS), coroutineContext)

    val ringLockState: Flow<AxaLockRingLockState> = ringLock
    val chainLockState: Flow<AxaLockChainLockState> = chainLock

    fun isChainPluggedIn(): Flow<Boolean> = chainLock.map { it is AxaLockChainLockState.Inserted }

    suspend fun connect() = deviceStateFlow.first().connect()

    suspend fun disconnect() = deviceStateFlow.first().disconnect()

    /**
     * Authenticates with the lock's active key, writing its e-key unless the key session already runs on that key,
     * then turns on the notifications of the ring and the chain.
     */
    suspend fun setUp() {
        val lock = lockFlow.first()
        var keyState = AxaLockKeyState.NoKeysAvailable.loadNextKey(listOfNotNull(lock.keys.first().firstOrNull()).asFlow())()
        while (keyState is AxaLockKeyState.ValidKey.EKeyChunkAvailable) {
            val chunk = keyState.chunk ?: break
            characteristic(E_KEY)?.writeValue(byteArrayOf(keyState.chunkIndex.toByte(), keyState.key.eKeyChunkList.size.toByte()) + chunk.encodeToByteArray())
            keyState = keyState.next()
        }
        if (keyState !is AxaLockKeyState.ValidKey) return debug(TAG, "No key for lock ${lock.uid}")
        if ((keySession.get(lock.uid) as? AxaLockKeySession.Active)?.keyId != keyState.key.keyId) {
            keySession.initialize(lock.uid, keyState.key.keyId)
        }
        characteristic(STATUS)?.enableNotification()
        characteristic(CHAIN)?.enableNotification()
    }

    suspend fun open(retry: Int) = command(OPEN, retry)

    suspend fun close(retry: Int) = command(CLOSE, retry)

    private suspend fun command(command: Byte, retry: Int) {
        val lock = lockFlow.first()
        val session = keySession.get(lock.uid) as? AxaLockKeySession.Active ?: return debug(TAG, "No key session for lock ${lock.uid}")
        val key = flowOf(lock.keys.first().firstOrNull { it.keyId == session.keyId } ?: return debug(TAG, "Key of the session is gone"))
        val passKey = (AxaLockKeyState.NoKeysAvailable.loadKey(key, session.passKeyIndex)() as? AxaLockKeyState.ValidKey.PassKeyAvailable)?.passKey
            ?: return debug(TAG, "No pass keys left for lock ${lock.uid}")
        debug(TAG, "Command $command to lock ${lock.uid}, attempt ${retry + 1}, pass key ${session.passKeyIndex}")
        characteristic(COMMAND)?.writeValue(byteArrayOf(command) + passKey.encodeToByteArray())
        keySession.inc(lock.uid)
    }

    private val LockKey.keyId get() = eKeyChunkList.joinToString("-")

    private companion object {
        const val TAG = "AxaLockManager"
        val STATUS: UUID = UUID.fromString("0000a0e1-0000-1000-8000-00805f9b34fb")
        val CHAIN: UUID = UUID.fromString("0000a0e2-0000-1000-8000-00805f9b34fb")
        val E_KEY: UUID = UUID.fromString("0000a0e3-0000-1000-8000-00805f9b34fb")
        val COMMAND: UUID = UUID.fromString("0000a0e4-0000-1000-8000-00805f9b34fb")
        const val OPEN: Byte = 1
        const val CLOSE: Byte = 2
    }
}

fun ByteArray.getIntOrNull(index: Int): Int? = getOrNull(index)?.toInt()?.and(0xFF)

fun ByteArray.debugMessage(): String = joinToString(" ") { "%02x".format(it) }

/** Ring byte: 0 open, 8 open and armed to lock when closed, 1 closed, 2 closed but not fully engaged. */
val ByteArray.state: AxaLockRingLockState
    get() = when (getIntOrNull(AxaLockRingLockState.BYTE_INDEX)) {
        0 -> AxaLockRingLockState.Open.Unsecured
        8 -> AxaLockRingLockState.Open.Secured
        1 -> AxaLockRingLockState.Closed.Strong
        2 -> AxaLockRingLockState.Closed.Weak
        else -> AxaLockRingLockState.Error
    }

fun ByteArray.pressedState(): suspend () -> AxaLockButtonState = {
    when (getIntOrNull(AxaLockButtonState.BYTE_INDEX)) {
        0 -> AxaLockButtonState.Released
        1 -> AxaLockButtonState.Pressed
        else -> AxaLockButtonState.Error
    }
}

/** A button value unlike the previous one reads as the new press state; the same value remains. */
fun AxaLockButtonState.dataState(data: ByteArray?, newData: Int, previousData: Int?): suspend () -> AxaLockButtonState =
    if (data == null || newData == previousData) remain() else data.pressedState()

val ByteArray?.chainLockMessage: String get() = "Chain lock data: ${this?.debugMessage()}"

/** Chain byte: 0 not inserted, 1 inserted, 2 inserted and locked; no data is unknown. */
val ByteArray?.chainLockState: suspend () -> AxaLockChainLockState
    get() = {
        when (this?.getIntOrNull(AxaLockChainLockState.BYTE_INDEX)) {
            null -> AxaLockChainLockState.Unknown
            0 -> AxaLockChainLockState.NotInserted
            1 -> AxaLockChainLockState.Inserted.Unlocked
            2 -> AxaLockChainLockState.Inserted.Locked
            else -> AxaLockChainLockState.Error
        }
    }

/** A lock waiting for the user counts as such, and so does locking a chain lock inside a spot, where the chain goes in. */
fun AxaLockState.asLockState(requiresChainLock: Boolean, isOutside: Boolean): Lock.LockState = when (this) {
    is AxaLockState.Connecting -> Lock.LockState.CONNECTING
    is AxaLockState.Connected.Pending -> Lock.LockState.CONNECTED
    is AxaLockState.Connected.Locking -> if (requiresChainLock && !isOutside) Lock.LockState.WAITING_FOR_USER else Lock.LockState.LOCKING
    is AxaLockState.Connected.WaitingForUser -> Lock.LockState.WAITING_FOR_USER
    is AxaLockState.Connected.Locked -> Lock.LockState.LOCKED
    is AxaLockState.Connected.Unlocking -> Lock.LockState.UNLOCKING
    is AxaLockState.Connected.Unlocked -> Lock.LockState.UNLOCKED
    is AxaLockState.Disconnecting -> Lock.LockState.DISCONNECTING
    is AxaLockState.Disconnected -> Lock.LockState.DISCONNECTED
}

/** The id of the AXA lock a device is, from its advertised name "AXA:<id>". */
fun Flow<DeviceState>.axaLockId(): Flow<String?> = map { it.name.takeIf { name -> name.startsWith("AXA:") }?.removePrefix("AXA:") }
