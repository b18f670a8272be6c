package bike.x.shared.models.lock

import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HandleAfterOldStateIsRemoved
import com.splendo.kaluga.state.KalugaState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Abstract class representing a state for an [AxaLockManager]
 * @param axaLockManager the [AxaLockManager] for which this state is applicable
 */
sealed class AxaLockState private constructor(internal val axaLockManager: AxaLockManager) : KalugaState, CoroutineScope {

    private companion object {
        const val TAG = "AxaLockState"
    }

    /**
     * The [AxaLockRingLock] for communication when locking the Axa Ring Lock
     */
    val ringLock = axaLockManager.ringLock

    /**
     * The [AxaLockChainLock] for communication when locking the Axa Chain Lock
     */
    val chainLock = axaLockManager.chainLock

    /**
     * Runs action only when the receiver, which is the previous state at every call site here, is
     * of type S, so a hardware command is sent only from the state that allows it. Any other state
     * is logged and skipped, and no error is thrown.
     */
    private suspend inline fun <reified S : AxaLockState> applyIf(crossinline action: suspend (AxaLockManager) -> Unit) {
        if (this is S) {
            action(axaLockManager)
        } else {
            debug("Unexpected state: $this")
        }
    }

    /**
     * States borrow the manager's context, so coroutines launched from a state run in the
     * manager's context rather than their own.
     */
    override val coroutineContext: CoroutineContext
        get() = axaLockManager.coroutineContext

    /**
     * State indicating that the Axa Lock has been connected
     * @param manager the [AxaLockManager] for which this state is applicable
     */
    sealed class Connected(manager: AxaLockManager) : AxaLockState(manager) {

        /**
         * Transition to the [AxaLockState.Connected.Locked] state
         */
        val locked = suspend { Locked(manager, 0) }

        /**
         * Transition to the [AxaLockState.Connected.Unlocked] state
         */
        val unlocked = suspend { Unlocked(manager, 0, false) }

        /**
         * Transition that will disconnect the Axa Lock
         */
        val disconnect = suspend { Disconnecting(manager) }

        /**
         * Transition that will move the Axa Lock to [AxaLockState.Disconnected.Lost]
         */
        val lost = suspend { Disconnected.Lost(manager) }

        /**
         * The transition the ring readings call for: a closed ring locks, a ring armed while locking waits for the
         * user to close it, a ring that disarms while waiting cancels, and an open ring unlocks a lock being set up,
         * locked or unlocking.
         */
        fun updateLockState(ringLock: AxaLockRingLockState, chainLock: AxaLockChainLockState): suspend () -> AxaLockState = when {
            ringLock is AxaLockRingLockState.Closed -> if (this is Locked) remain() else locked
            ringLock is AxaLockRingLockState.Open.Secured && this is Locking -> waitingForUser
            ringLock is AxaLockRingLockState.Open.Unsecured && this is WaitingForUser -> userTimeout
            ringLock is AxaLockRingLockState.Open && (this is Pending || this is Locked || this is Unlocking) -> unlocked
            else -> remain()
        }

        /**
         * State indicating that the Axa Lock is in the process of being locked
         * @param retries how many times the locking was attempted
         * @param manager the [AxaLockManager] for which this state is applicable
         */
        class Locking(manager: AxaLockManager, val retries: Int) : Connected(manager), HandleAfterOldStateIsRemoved<AxaLockState> {

            /**
             * Transition that will set the axa lock in [AxaLockState.Connected.WaitingForUser] state
             */
            val waitingForUser = suspend { WaitingForUser(manager) }

            /**
             * Transition that will set the axa lock in [AxaLockState.Connected.Unlocked] state when locking timed out
             */
            val lockingTimeout = suspend { Unlocked(manager, retries + 1, false) }

            /**
             * Runs once the previous state has been replaced, so the lock command is sent only
             * after this state is current.
             */
            override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
                // Only a transition from Unlocked closes the lock. The manager gets the retry
                // count modulo 3 while retries keeps growing: for retries 0, 1, 2, 3, 4 it
                // receives 0, 1, 2, 0, 1.
                oldState.applyIf<Unlocked> { it.close(retries % 3) }
            }
        }

        /**
         * State indicating that the Axa Lock is in the process of being unlocked
         * @param retries how many times the unlocking was attempted
         * @param manager the [AxaLockManager] for which this state is applicable
         */
        class Unlocking(manager: AxaLockManager, val retries: Int) : Connected(manager), HandleAfterOldStateIsRemoved<AxaLockState> {

            /**
             * Transition that will set the axa lock in [AxaLockState.Connected.Locked] state when unlocking timed out
             */
            val unlockingTimeout = suspend { Locked(manager, retries + 1) }

            /**
             * Mirrors Locking: the open command goes out only after this state has replaced the
             * previous one.
             */
            override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
                // Only a transition from Locked opens the lock. As with closing, retries 5 passes
                // 5 % 3 = 2 to the manager.
                oldState.applyIf<Locked> { it.open(retries % 3) }
            }
        }

        /**
         * State indicating that the Axa Lock is currently locked
         * @param retries how many times the unlocking was attempted
         * @param manager the [AxaLockManager] for which this state is applicable
         */
        class Locked(private val manager: AxaLockManager, retries: Int) : Connected(manager) {

            /**
             * Transition that will set the axa lock in [AxaLockState.Connected.Unlocking] state
             */
            val open = suspend { Unlocking(manager, retries) }

            /**
             * Checks if the chain is plugged in
             * @return true if the chain is plugged in
             */
            suspend fun isChainPluggedIn() = manager.isChainPluggedIn().first()
        }

        /**
         * State indicating that the Axa Lock is waiting for the user before closing
         * @param manager the [AxaLockManager] for which this state is applicable
         */
        class WaitingForUser(manager: AxaLockManager) : Connected(manager) {

            /**
             * Transition that will set the axa lock in [AxaLockState.Connected.Unlocked] state when the user timed out
             */
            val userTimeout = suspend { Unlocked(manager, 0, true) }
        }

        /**
         * State indicating that the Axa Lock is currently unlocked
         * @param retries how many times the locking was attempted
         * @param cancelled true if the locking was cancelled previously
         * @param manager the [AxaLockManager] for which this state is applicable
         */
        class Unlocked(manager: AxaLockManager, retries: Int, val cancelled: Boolean) : Connected(manager) {

            /**
             * Transition that will set the axa lock in [AxaLockState.Connected.Locking] state
             */
            val close = suspend { Locking(manager, retries) }

            /**
             * Transition that will set the axa lock in [AxaLockState.Connected.Unlocked] state with no retries and
             * nothing cancelled
             */
            val reset = suspend { Unlocked(manager, 0, false) }
        }

        /**
         * State indicating that the Axa Lock is being set up after connecting
         * @param manager the [AxaLockManager] for which this state is applicable
         */
        class Pending(manager: AxaLockManager) : Connected(manager), HandleAfterOldStateIsRemoved<AxaLockState> {
            /**
             * Unlike the other handlers, this one has no type check, so setUp runs whatever state
             * came before.
             */
            override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
                // Uses the manager held by the previous state.
                oldState.axaLockManager.setUp()
            }
        }
    }

    /**
     * State indicating that we are connecting to the Axa Lock
     * @param manager the [AxaLockManager] for which this state is applicable
     */
    class Connecting(manager: AxaLockManager) : AxaLockState(manager), HandleAfterOldStateIsRemoved<AxaLockState> {

        /**
         * Transition that will set the axa lock in [AxaLockState.Connected.Pending] state
         */
        val connected = suspend { Connected.Pending(manager) }

        /**
         * Connecting from a Disconnected state starts the connection. Entering it from any other
         * state only logs, and connect is not called.
         */
        override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
            oldState.applyIf<Disconnected> { it.connect() }
        }
    }

    /**
     * Abstract class representing a state for when the Axa Lock is disconnected
     * @param manager the [AxaLockManager] for which this state is applicable
     */
    sealed class Disconnected(manager: AxaLockManager) : AxaLockState(manager) {

        /**
         * Transition that will move the Axa Lock to [AxaLockState.Connected.Pending] state
         */
        val connected = suspend { Connected.Pending(manager) }

        /**
         * State indicating that the Axa Lock is currently disconnected while trying to establish a reconnect
         * @param manager the [AxaLockManager] for which this state is applicable
         */
        class Lost(private val manager: AxaLockManager) : Disconnected(manager), HandleAfterOldStateIsRemoved<AxaLockState> {

            /**
             * Transition that will move the Axa Lock to [AxaLockState.Connecting] state
             */
            val reconnect = suspend { Connecting(manager) }

            /**
             * Reconnection starts as soon as Lost becomes current, whatever state came before,
             * with no type check.
             */
            override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
                // The previous state is logged so the state the lock was lost from can be traced.
                debug(TAG, "Device is Lost, reconnecting from $oldState")
                manager.connect()
            }
        }

        /**
         * State indicating that the Axa Lock is currently disconnected and idle
         * @param manager the [AxaLockManager] for which this state is applicable
         */
        class Idle(manager: AxaLockManager) : Disconnected(manager) {

            /**
             * Transition that will move the Axa Lock to [AxaLockState.Connecting] state
             */
            val connect = suspend { Connecting(manager) }
        }
    }

    /**
     * State indicating that the Axa Lock is disconnecting
     * @param manager the [AxaLockManager] for which this state is applicable
     */
    class Disconnecting(manager: AxaLockManager) : AxaLockState(manager), HandleAfterOldStateIsRemoved<AxaLockState> {

        /**
         * Transition that will move the Axa Lock to [AxaLockState.Connected.Pending] state
         */
        val connected = suspend { Connected.Pending(manager) }

        /**
         * Transition that will move the Axa Lock to [AxaLockState.Disconnected.Idle] state
         */
        val disconnected = suspend { Disconnected.Idle(manager) }

        /**
         * Disconnecting only reaches the manager when leaving a Connected state.
         */
        override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
            // Coming from any non-Connected state, nothing is sent to the lock, and the state
            // still becomes Disconnecting.
            oldState.applyIf<Connected> { it.disconnect() }
        }
    }
}
