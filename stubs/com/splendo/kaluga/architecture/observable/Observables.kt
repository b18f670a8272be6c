// Stands in for Splendo's Kaluga (architecture.observable): observables and subjects over StateFlow.
package com.splendo.kaluga.architecture.observable

import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

sealed class ObservableOptional<T> {
    data class Value<T>(val value: T) : ObservableOptional<T>()
    class Nothing<T> : ObservableOptional<T>()
}

/** Anything holding its current value in a [StateFlow]. */
interface WithState<T> {
    val stateFlow: StateFlow<T>
}

interface InitializedObservable<T> : WithState<T> {
    val current: T get() = stateFlow.value
    val currentOrNull: T? get() = current

    operator fun getValue(thisRef: Any?, property: KProperty<*>): ObservableOptional.Value<T> = ObservableOptional.Value(current)
}

/** Holds [initialValue] until [flow], collected at once in [coroutineScope], emits. */
open class FlowInitializedObservable<T>(initialValue: T, flow: Flow<T>, coroutineScope: CoroutineScope) : InitializedObservable<T> {
    override val stateFlow: StateFlow<T> = flow.stateIn(coroutineScope, SharingStarted.Eagerly, initialValue)
}

/** Has no value (null) until [flow], collected at once in [coroutineScope], emits. */
open class FlowObservable<T>(flow: Flow<T?>, coroutineScope: CoroutineScope) : WithState<T?> {
    override val stateFlow: StateFlow<T?> = flow.stateIn(coroutineScope, SharingStarted.Eagerly, null)
    val currentOrNull: T? get() = stateFlow.value
}

/** An observable that takes writes as well. */
interface InitializedSubject<T> : InitializedObservable<T> {
    fun post(newValue: T)
}

class SimpleInitializedSubject<T>(initialValue: T) : InitializedSubject<T> {
    override val stateFlow = MutableStateFlow(initialValue)
    override fun post(newValue: T) { stateFlow.value = newValue }
}

/** Reads and writes [stateFlow] itself. */
class StateFlowInitializedSubject<T>(override val stateFlow: MutableStateFlow<T>) : InitializedSubject<T> {
    override fun post(newValue: T) { stateFlow.value = newValue }
}

/** Has no value (null) until [sharedFlow] emits; writes go into [sharedFlow]. */
class SharedFlowSubject<T>(private val sharedFlow: MutableSharedFlow<T>, coroutineScope: CoroutineScope) : FlowObservable<T>(sharedFlow, coroutineScope) {
    fun post(newValue: T) { sharedFlow.tryEmit(newValue) }
}

fun <T> Flow<T>.toInitializedObservable(initialValue: T, coroutineScope: CoroutineScope) =
    FlowInitializedObservable(initialValue, this, coroutineScope)

fun <T> MutableStateFlow<T>.toInitializedObservable(coroutineScope: CoroutineScope) =
    FlowInitializedObservable(value, this, coroutineScope)

fun <T> Flow<T?>.toUninitializedObservable(coroutineScope: CoroutineScope) = FlowObservable(this, coroutineScope)

@Suppress("UNUSED_PARAMETER")
fun <T> MutableStateFlow<T>.toInitializedSubject(coroutineScope: CoroutineScope) = StateFlowInitializedSubject(this)

fun <T> MutableSharedFlow<T>.toUninitializedSubject(coroutineScope: CoroutineScope) = SharedFlowSubject(this, coroutineScope)

fun <T> subjectOf(initialValue: T) = SimpleInitializedSubject(initialValue)
