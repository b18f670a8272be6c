// Stands in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): there is no link service here, so no link is ever pending.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task

class PendingDynamicLinkData private constructor(val link: Uri?)

class FirebaseDynamicLinks private constructor() {
    /** Succeeds with no pending link, as the service does for an intent that carries none. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> = Task(null)

    companion object {
        private val instance = FirebaseDynamicLinks()
        fun getInstance() = instance
    }
}
