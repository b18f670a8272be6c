/*
 * Turns a stream of raw lock byte arrays into a hot, observable ring-lock state that starts as
 * Unknown and follows each received array.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AxaLockRingLock(
    private val stateByteArrayFlow: Flow<ByteArray>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate
) : HotStateFlowRepo<AxaLockRingLockState>(coroutineContext, { AxaLockRingLockState.Unknown }) {

    init {
        launch(coroutineContext) {
            stateByteArrayFlow.collect { bytes ->
                debug("RingLock") { "Received byte array ${bytes.debugMessage()}" }
                // The current state is ignored, and each array replaces it outright with the state
                // read from those bytes, so the latest array wins.
                takeAndChangeState {
                    { bytes.state }
                }
            }
        }
    }
}
