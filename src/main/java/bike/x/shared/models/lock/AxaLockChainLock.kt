/*
 * Maps each nullable byte array from the flow to a chain lock state, starting from Unknown. Every
 * emission is logged under the ChainLock tag before the state is replaced.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class AxaLockChainLock(
    private val byteArrayFlow: Flow<ByteArray?>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate
) : HotStateFlowRepo<AxaLockChainLockState>(coroutineContext, { AxaLockChainLockState.Unknown }) {

    init {
        launch(coroutineContext) {
            byteArrayFlow.collect { data ->
                debug("ChainLock") { data.chainLockMessage }

                takeAndChangeState {
                    // chainLockState is read on the raw array, which may be null.
                    data.chainLockState
                }
            }
        }
    }
}
