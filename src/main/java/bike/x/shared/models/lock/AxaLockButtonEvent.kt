/*
 * Derives button state from the change between consecutive readings rather than from one reading.
 * The int at BYTE_INDEX of each array is compared with the one before it, and the first valid
 * reading only primes the comparison.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class AxaLockButtonEvent(
    private val byteArrayFlow: Flow<ByteArray?>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate
) : HotStateFlowRepo<AxaLockButtonState>(coroutineContext, { AxaLockButtonState.Unknown }) {

    private var previousData: Int? = null

    init {

        launch(coroutineContext) {
            byteArrayFlow.collect { data ->
                val newData = data?.getIntOrNull(AxaLockButtonState.BYTE_INDEX)
                // A state change is only derived once a previous reading exists to compare against
                if (previousData != null && newData != null) {
                    takeAndChangeState {
                        it.dataState(data, newData, previousData)
                    }
                }

                // Stored even when null, so a null array or an unreadable byte makes the next
                // valid reading prime the comparison again instead of producing a state.
                previousData = newData
            }
        }
    }
}
