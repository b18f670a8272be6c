/*
 * Lists the ring lock's possible states and groups the open and closed variants under sealed
 * parents, so callers can match a whole group or a single case.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.state.KalugaState

sealed class AxaLockRingLockState : KalugaState {

    sealed class Open : AxaLockRingLockState() {
        object Secured : Open()
        object Unsecured : Open()
    }

    sealed class Closed : AxaLockRingLockState() {
        object Weak : Closed()
        object Strong : Closed()
    }

    object Error : AxaLockRingLockState()
    object Unknown : AxaLockRingLockState()

    companion object {
        const val BYTE_INDEX = 0
    }
}
