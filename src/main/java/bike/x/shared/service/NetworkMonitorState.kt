package bike.x.shared.service

import com.splendo.kaluga.state.KalugaState

/**
 * Connectivity status values: online, offline, or not yet determined.
 */
sealed class NetworkMonitorState : KalugaState {
    object Online : NetworkMonitorState()
    object Offline : NetworkMonitorState()
    object Unknown : NetworkMonitorState()
}
