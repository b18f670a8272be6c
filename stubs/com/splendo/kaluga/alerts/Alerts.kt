// Stands in for Splendo's Kaluga (alerts): alerts shown as android.app.AlertDialog on the bound or current activity.
package com.splendo.kaluga.alerts

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.splendo.kaluga.base.ApplicationHolder
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class Alert(val title: String?, val message: String?, val actions: List<Action>) {

    data class Action(val title: String, val style: Style = Style.DEFAULT, val handler: () -> Unit = {}) {
        enum class Style { DEFAULT, POSITIVE, NEGATIVE, NEUTRAL, CANCEL }
    }
}

abstract class BaseAlertPresenter(val alert: Alert, private val coroutineScope: CoroutineScope) {

    /** Shows the alert and suspends until an action is chosen (its handler has run then); null when dismissed otherwise or when no activity can show it. */
    abstract suspend fun show(): Alert.Action?

    /** Shows the alert without waiting; [completion] runs once it is closed. */
    fun showAsync(completion: () -> Unit = {}) {
        coroutineScope.launch {
            show()
            completion()
        }
    }

    abstract class Builder {
        private var title: String? = null
        private var message: String? = null
        private val actions = mutableListOf<Alert.Action>()

        fun setTitle(title: String?) { this.title = title }
        fun setMessage(message: String?) { this.message = message }
        fun addActions(vararg actions: Alert.Action) { this.actions.addAll(actions) }
        fun setPositiveButton(title: String, handler: () -> Unit = {}) = addActions(Alert.Action(title, Alert.Action.Style.POSITIVE, handler))
        fun setNegativeButton(title: String, handler: () -> Unit = {}) = addActions(Alert.Action(title, Alert.Action.Style.NEGATIVE, handler))
        fun setNeutralButton(title: String, handler: () -> Unit = {}) = addActions(Alert.Action(title, Alert.Action.Style.NEUTRAL, handler))

        internal fun reset() { title = null; message = null; actions.clear() }
        internal fun buildAlert() = Alert(title, message, actions.toList())

        abstract fun create(coroutineScope: CoroutineScope): BaseAlertPresenter
    }
}

/** Shows its alert on [activity], or on the activity in front when the builder is bound to none. */
class AlertPresenter(alert: Alert, private val activity: Activity?, coroutineScope: CoroutineScope) : BaseAlertPresenter(alert, coroutineScope) {

    class Builder(private val activity: Activity? = null) : BaseAlertPresenter.Builder() {
        override fun create(coroutineScope: CoroutineScope) = AlertPresenter(buildAlert(), activity, coroutineScope)
    }

    override suspend fun show(): Alert.Action? = withContext(Dispatchers.Main.immediate) {
        val host = activity ?: ApplicationHolder.currentActivity ?: return@withContext null
        suspendCancellableCoroutine { continuation ->
            var chosen: Alert.Action? = null
            val dialogBuilder = AlertDialog.Builder(host).setTitle(alert.title).setMessage(alert.message)
            val slots = mutableSetOf<Int>()
            alert.actions.forEach { action ->
                val preferred = when (action.style) {
                    Alert.Action.Style.NEGATIVE, Alert.Action.Style.CANCEL -> DialogInterface.BUTTON_NEGATIVE
                    Alert.Action.Style.NEUTRAL -> DialogInterface.BUTTON_NEUTRAL
                    else -> DialogInterface.BUTTON_POSITIVE
                }
                val slot = (listOf(preferred) + listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL))
                    .firstOrNull { it !in slots } ?: return@forEach
                slots += slot
                val listener = DialogInterface.OnClickListener { _, _ -> chosen = action }
                when (slot) {
                    DialogInterface.BUTTON_POSITIVE -> dialogBuilder.setPositiveButton(action.title, listener)
                    DialogInterface.BUTTON_NEGATIVE -> dialogBuilder.setNegativeButton(action.title, listener)
                    else -> dialogBuilder.setNeutralButton(action.title, listener)
                }
            }
            val dialog = dialogBuilder.setOnDismissListener {
                chosen?.handler?.invoke()
                if (continuation.isActive) continuation.resume(chosen)
            }.create()
            continuation.invokeOnCancellation { host.runOnUiThread { dialog.dismiss() } }
            dialog.show()
        }
    }
}

/** Builds one presenter with [initialize] run on this builder. */
fun BaseAlertPresenter.Builder.buildAlert(coroutineScope: CoroutineScope, initialize: BaseAlertPresenter.Builder.() -> Unit): BaseAlertPresenter =
    synchronized(this) {
        reset()
        initialize()
        create(coroutineScope)
    }

@JvmName("buildAlertWith")
fun buildAlert(builder: BaseAlertPresenter.Builder, coroutineScope: CoroutineScope, initialize: BaseAlertPresenter.Builder.() -> Unit): BaseAlertPresenter =
    builder.buildAlert(coroutineScope, initialize)

/** The builder of alerts on [activity]. */
fun alertPresenterBuilder(activity: Activity): AlertPresenter.Builder = AlertPresenter.Builder(activity)
