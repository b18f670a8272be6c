/*
 * Turns each byte array from the incoming flow into a button state. The repo starts at Unknown,
 * and each emission replaces the state with whatever pressedState derives from that raw array
 * alone.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class AxaLockButton(
    private val byteArrayFlow: Flow<ByteArray>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate
) : HotStateFlowRepo<AxaLockButtonState>(coroutineContext, { AxaLockButtonState.Unknown }) {

    init {
        launch(coroutineContext) {
            byteArrayFlow.collect { data ->
                takeAndChangeState {
                    data.pressedState()
                }
            }
        }
    }
}
