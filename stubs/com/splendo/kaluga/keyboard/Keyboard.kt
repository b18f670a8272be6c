// Stands in for Splendo's Kaluga (keyboard): the soft keyboard through Compose focus and InputMethodManager.
package com.splendo.kaluga.keyboard

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.focus.FocusRequester
import com.splendo.kaluga.base.ApplicationHolder
import kotlinx.coroutines.CoroutineScope

interface FocusHandler {
    fun requestFocus()
}

class ComposeFocusHandler(private val focusRequester: FocusRequester) : FocusHandler {
    /**
     * Compose's requestFocus throws IllegalStateException for a requester with no attached field;
     * this stub swallows that and any other error, so show then works on whatever view already has
     * focus.
     */
    override fun requestFocus() {
        // A requester not attached to any field (e.g. FocusRequester.Default) has nothing to focus.
        runCatching { focusRequester.requestFocus() }
    }
}

abstract class BaseKeyboardManager {
    abstract fun show(focusHandler: FocusHandler)
    abstract fun hide()

    abstract class Builder {
        abstract fun create(coroutineScope: CoroutineScope): BaseKeyboardManager
    }
}

class KeyboardManager(private val activity: Activity?) : BaseKeyboardManager() {

    class Builder(private val activity: Activity? = null) : BaseKeyboardManager.Builder() {
        override fun create(coroutineScope: CoroutineScope) = KeyboardManager(activity)
    }

    private val host: Activity? get() = activity ?: ApplicationHolder.currentActivity

    private fun withInput(action: (InputMethodManager, View) -> Unit) {
        val activity = host ?: return
        activity.runOnUiThread {
            val view = activity.currentFocus ?: activity.window?.decorView ?: return@runOnUiThread
            action(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager, view)
        }
    }

    override fun show(focusHandler: FocusHandler) = withInput { input, _ ->
        focusHandler.requestFocus()
        host?.currentFocus?.let { input.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT) }
    }

    override fun hide() = withInput { input, view ->
        input.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }
}

/** The builder of keyboard managers on [activity]. */
fun keyboardManagerBuilder(activity: Activity): KeyboardManager.Builder = KeyboardManager.Builder(activity)
