/*
 * Counts seconds into a state flow while a loop runs in the coroutine scope passed to start, and
 * stop cancels that loop. The count starts at zero when the instance is built and is never reset,
 * so it goes on from its last value after a stop and a new start.
 */
package bike.x.shared.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * One instance serves as both [TimerService] and [TimerServiceManaged]: it counts a tick every
 * second between start and stop.
 */
class TimerServiceImpl : TimerService, TimerServiceManaged {

    private companion object {
        const val TICK_INTERVAL_MS = 1_000L
    }

    private val _tick = MutableStateFlow(0L)
    override val tick: StateFlow<Long> = _tick.asStateFlow()

    private var job: Job? = null

    override fun start(scope: CoroutineScope) {
        // Cancelling first means that a second start never leaves two loops incrementing the same
        // counter.
        job?.cancel()
        job = scope.launch {
            while (isActive) {
                // The first increment comes one interval after start, because the delay runs
                // before it.
                delay(TICK_INTERVAL_MS)
                _tick.value++
            }
        }
    }

    override fun stop() {
        job?.cancel()
        job = null
    }
}
