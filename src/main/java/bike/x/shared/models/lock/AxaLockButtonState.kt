package bike.x.shared.models.lock

import com.splendo.kaluga.state.KalugaState

sealed class AxaLockButtonState : KalugaState {

    companion object {
        // Index of the byte carrying the button value
        const val BYTE_INDEX = 1
    }

    object Pressed : AxaLockButtonState()
    object Released : AxaLockButtonState()
    object Error : AxaLockButtonState()
    /**
     * Initial state of both button repos until an emission derives another.
     */
    object Unknown : AxaLockButtonState()
}
