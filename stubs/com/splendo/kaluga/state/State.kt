// Stands in for Splendo's Kaluga (state): a hot state repo whose transitions run one at a time.
package com.splendo.kaluga.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

interface KalugaState {
    /** The transition that keeps this state: the repo sees the same state come back and changes nothing. */
    @Suppress("UNCHECKED_CAST")
    fun <S : KalugaState> remain(): suspend () -> S = { this as S }
}

/** Called on the new state, with the state it replaced, once the replacement is current. */
interface HandleAfterOldStateIsRemoved<S : KalugaState> {
    suspend fun afterOldStateIsRemoved(oldState: S)
}

abstract class HotStateFlowRepo<S : KalugaState>(
    open override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate,
    initialize: (HotStateFlowRepo<S>) -> S,
) : CoroutineScope, Flow<S> {

    private val mutableState = MutableStateFlow(initialize(this))
    private val mutex = Mutex()

    val stateFlow: StateFlow<S> = mutableState.asStateFlow()

    override suspend fun collect(collector: FlowCollector<S>) = stateFlow.collect(collector)

    /** Gives [action] the current state; the transition it returns makes the next state. One change runs at a time. */
    suspend fun takeAndChangeState(action: suspend (S) -> suspend () -> S): S = mutex.withLock {
        val oldState = mutableState.value
        val newState = action(oldState)()
        if (newState !== oldState) {
            mutableState.value = newState
            @Suppress("UNCHECKED_CAST")
            (newState as? HandleAfterOldStateIsRemoved<S>)?.afterOldStateIsRemoved(oldState)
        }
        newState
    }

    /** As [takeAndChangeState], acting only while the current state is a [remainIfStateNot]; any other state remains. */
    suspend fun <K : S> takeAndChangeState(remainIfStateNot: KClass<K>, action: suspend (K) -> suspend () -> S): S =
        takeAndChangeState { state ->
            @Suppress("UNCHECKED_CAST")
            if (remainIfStateNot.java.isInstance(state)) action(state as K) else state.remain()
        }

    fun <K : S> launchTakeAndChangeState(
        context: CoroutineContext,
        remainIfStateNot: KClass<K>,
        action: suspend (K) -> suspend () -> S,
    ): Job = launch(context) { takeAndChangeState(remainIfStateNot, action) }
}
