package bike.x.shared.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Ticks while started; the value only triggers a recompute.
 */
interface TimerService {
    val tick: Flow<Long>
}

interface TimerServiceManaged {
    fun start(scope: CoroutineScope)
    fun stop()
}
