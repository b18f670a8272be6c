/*
 * Models a Bluetooth lock as a hot state flow of AxaLockState that starts in Disconnected.Idle
 * holding an AxaLockManager built from the device and lock flows. The init block collects device
 * state: a connected idle device moves the repo into Connected, and reconnecting or disconnected
 * devices move it to lost or disconnected. While connected, a separate job combines the ring and
 * chain lock flows of the current state's manager into Connected state updates. Public commands
 * launch transitions, and lock and unlock also start a 10 s timeout.
 */
package bike.x.shared.models.lock

import bike.x.shared.models.data.Lock
import bike.x.shared.models.lock.AxaLockState.Connected
import bike.x.shared.models.lock.AxaLockState.Connected.Locking
import bike.x.shared.models.lock.AxaLockState.Connected.Unlocked
import bike.x.shared.models.lock.AxaLockState.Connected.Unlocking
import bike.x.shared.models.lock.AxaLockState.Connecting
import bike.x.shared.models.lock.AxaLockState.Disconnected
import bike.x.shared.models.lock.AxaLockState.Disconnected.Lost
import bike.x.shared.models.lock.AxaLockState.Disconnecting
import com.splendo.kaluga.bluetooth.device.DeviceState
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class AxaLock(
    val deviceId: String,
    private val deviceStateFlow: Flow<DeviceState>,
    private val lockFlow: Flow<Lock>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate
) : HotStateFlowRepo<AxaLockState>(
    coroutineContext,
    { Disconnected.Idle(AxaLockManager(deviceStateFlow, lockFlow, coroutineContext)) }
) {
    // flatMapLatest switches to the ring lock flow of whichever state is current, and
    // distinctUntilChanged drops repeated values so the combine below only runs on real changes.
    private val ringLockState: Flow<AxaLockRingLockState> =
        flatMapLatest { it.axaLockManager.ringLockState }.distinctUntilChanged()
    private val chainLockState: Flow<AxaLockChainLockState> =
        flatMapLatest { it.axaLockManager.chainLockState }.distinctUntilChanged()

    init {
        // Holds the ring and chain observer so it can be cancelled while the link is down and
        // restarted when the device is next connected and idle.
        var job: Job? = null

        launch(coroutineContext) {
            deviceStateFlow.collect {
                debug("DeviceState") { "State of device ${it.name} is $it" }
                when (it) {
                    is DeviceState.Connected.Idle -> {
                        debug("DeviceState") { "Idle state of device ${it.name}" }
                        // Stops a second observer from being launched when the device reports a
                        // connected idle state more than once.
                        if (job.isNotRunning()) {
                            job = observeRingLockAndChain()
                        }

                        // Connected stays as it is; every other state, including Disconnecting, is
                        // forced to its connected transition.
                        takeAndChangeState {
                            when (it) {
                                is Connected -> it.remain()
                                is Connecting -> it.connected
                                is Disconnecting -> it.connected
                                is Disconnected -> it.connected
                            }
                        }
                    }
                    is DeviceState.Reconnecting,
                    is DeviceState.Disconnected -> {
                        // Stopping the observer first means lock readings are not applied while
                        // the device is unreachable.
                        job?.cancel()
                        takeAndChangeState {
                            when (it) {
                                is Connected -> it.lost
                                is Connecting -> it.remain()
                                is Disconnecting -> it.disconnected
                                is Disconnected -> it.remain()
                            }
                        }
                    }
                    else -> debug("DeviceState") { "Device ${it.name} in unhandled state $it" }
                }
            }
        }
    }

    // True when there is no job or it was cancelled; a job that ended without being cancelled
    // still counts as running.
    private fun Job?.isNotRunning() = (this?.isCancelled ?: false) || this == null

    private fun observeRingLockAndChain() = launch(coroutineContext) {
        debug("LockState") { "Observing ring lock and chain" }
        // combine emits only once both flows have produced a value; states other than Connected
        // ignore the pair.
        combine(ringLockState, chainLockState) { ringLock, chainLock ->
            takeAndChangeState { state ->
                when (state) {
                    is Connected -> state.updateLockState(ringLock, chainLock)
                    else -> state.remain()
                }
            }
        }.collect()
    }

    // When the current state is not of the given class it remains, so connect only acts from
    // Disconnected.Idle and disconnect only from a Connected state.
    fun connect() = launchTakeAndChangeState(coroutineContext, Disconnected.Idle::class) { it.connect }
    fun disconnect() = launchTakeAndChangeState(coroutineContext, Connected::class) { it.disconnect }
    fun lock() = launch(coroutineContext) {
        debug("AxaLock") { "Locking" }
        // Keeps the state produced by this call, which is the new Locking state if the lock was
        // Unlocked.
        val locking = takeAndChangeState { state ->
            when (state) {
                is Unlocked -> state.close
                else -> state.remain()
            }
        }
        // After 10 s the timeout applies only if this call's Locking state is still current; an
        // earlier lock confirmation or a later locking attempt makes it a no-op.
        delay(10000)
        debug("AxaLock") { "Locking timed out" }
        takeAndChangeState(Locking::class) { if (it === locking) it.lockingTimeout else it.remain() }
    }

    fun unlock() = launch(coroutineContext) {
        debug("AxaLock") { "Unlocking" }
        // Keeps the state produced by this call, which is the new Unlocking state if the lock was
        // Locked.
        val unlocking = takeAndChangeState { state ->
            when (state) {
                is Connected.Locked -> state.open
                else -> state.remain()
            }
        }
        // As with locking, the timeout applies only if this call's Unlocking state is still
        // current after 10 s.
        delay(10000)
        debug("AxaLock") { "Unlocking timed out" }
        takeAndChangeState(Unlocking::class) { if (it === unlocking) it.unlockingTimeout else it.remain() }
    }

    // Only an Unlocked lock can be reset, and only a Lost lock can be reconnected.
    fun reset() = launchTakeAndChangeState(coroutineContext, Unlocked::class) { it.reset }
    fun reconnect() = launchTakeAndChangeState(coroutineContext, Lost::class) { it.reconnect }


    // Adds the device id so log output can tell several locks apart.
    override fun toString(): String {
        return super.toString() + " (deviceId: $deviceId)"
    }
}
