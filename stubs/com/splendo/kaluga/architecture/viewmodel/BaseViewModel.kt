// Stands in for Splendo's Kaluga (architecture): the view model base, an androidx ViewModel.
package com.splendo.kaluga.architecture.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class BaseViewModel(@Suppress("UNUSED_PARAMETER") allowFreezing: Boolean = false) : ViewModel() {

    /** Lives as long as the view model; cancelled when it is cleared. */
    val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var resumedScope: CoroutineScope? = null

    /** Called by the screen showing this view model when it comes to the front. */
    fun didResume() {
        resumedScope?.cancel()
        val scope = CoroutineScope(coroutineScope.coroutineContext + SupervisorJob(coroutineScope.coroutineContext[kotlinx.coroutines.Job]))
        resumedScope = scope
        onResume(scope)
    }

    /** Called by the screen showing this view model when it leaves the front. */
    fun didPause() {
        resumedScope?.cancel()
        resumedScope = null
        onPause()
    }

    /** [scope] lives until the next pause. */
    protected open fun onResume(scope: CoroutineScope) {}

    protected open fun onPause() {}

    override fun onCleared() {
        resumedScope?.cancel()
        coroutineScope.cancel()
    }
}
