/*
 * Chain lock states as a sealed hierarchy. Locked and Unlocked share the Inserted parent, so one
 * `is Inserted` check covers an inserted chain whether it is locked or not.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.state.KalugaState

sealed class AxaLockChainLockState : KalugaState {

    companion object {
        // Index of the byte carrying the chain lock value
        const val BYTE_INDEX = 0
    }

    object NotInserted : AxaLockChainLockState()
    sealed class Inserted : AxaLockChainLockState() {
        object Locked : Inserted()
        object Unlocked : Inserted()
    }
    object Error : AxaLockChainLockState()
    object Unknown : AxaLockChainLockState()
}
