// Stands in for Splendo's Kaluga (hud): a progress dialog on the bound or current activity.
package com.splendo.kaluga.hud

import android.app.Activity
import android.app.ProgressDialog
import com.splendo.kaluga.base.ApplicationHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

enum class HUDStyle { SYSTEM }

data class HudConfig(val style: HUDStyle = HUDStyle.SYSTEM, val title: String? = null)

abstract class BaseHUD(val hudConfig: HudConfig) {
    abstract suspend fun present()
    abstract suspend fun dismiss()

    abstract class Builder {
        abstract fun create(hudConfig: HudConfig, coroutineScope: CoroutineScope): BaseHUD
    }
}

@Suppress("DEPRECATION")
class HUD(hudConfig: HudConfig, private val activity: Activity?) : BaseHUD(hudConfig) {

    class Builder(private val activity: Activity? = null) : BaseHUD.Builder() {
        override fun create(hudConfig: HudConfig, coroutineScope: CoroutineScope) = HUD(hudConfig, activity)
    }

    private var dialog: ProgressDialog? = null

    override suspend fun present() = withContext(Dispatchers.Main.immediate) {
        val host = activity ?: ApplicationHolder.currentActivity ?: return@withContext
        dialog = ProgressDialog(host).apply {
            isIndeterminate = true
            setCancelable(false)
            setMessage(hudConfig.title)
            show()
        }
    }

    override suspend fun dismiss() = withContext(Dispatchers.Main.immediate) {
        dialog?.dismiss()
        dialog = null
    }
}

fun BaseHUD.Builder.build(coroutineScope: CoroutineScope, style: HUDStyle = HUDStyle.SYSTEM, title: String? = null): BaseHUD =
    create(HudConfig(style, title), coroutineScope)

/** Shows the HUD while [block] runs; it is dismissed when the block returns or throws, and its result is passed on. */
suspend fun <T> BaseHUD.presentDuring(block: suspend BaseHUD.() -> T): T {
    present()
    return try {
        block()
    } finally {
        withContext(NonCancellable) { dismiss() }
    }
}

object AndroidHUD {
    /** The builder of HUDs on [activity]. */
    fun hudBuilder(activity: Activity): HUD.Builder = HUD.Builder(activity)
}
