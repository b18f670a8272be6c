/*
 * Turns Android broadcasts of a named action into plain callbacks. addListener registers a
 * receiver on the application context that other apps cannot reach. The BroadcastListener it
 * returns unregisters that same receiver when cancelled.
 */
package bike.x.shared.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.splendo.kaluga.base.ApplicationHolder

interface BroadcastListener {
    fun cancel()
}

interface BroadcastService {
    /**
     * Calls [callback] for every broadcast of [action] until the listener is cancelled.
     */
    fun addListener(action: String, callback: () -> Unit): BroadcastListener
}

class BroadcastServiceImpl : BroadcastService {

    override fun addListener(action: String, callback: () -> Unit): BroadcastListener {
        val context = ApplicationHolder.applicationContext
        val receiver = object : BroadcastReceiver() {
            // The intent is ignored, so callers only learn that the action fired.
            override fun onReceive(context: Context?, intent: Intent?) = callback()
        }
        ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
        return object : BroadcastListener {
            // Call cancel once: Android throws when unregistering a receiver that is no longer
            // registered.
            override fun cancel() = context.unregisterReceiver(receiver)
        }
    }
}
