// Stands in for Splendo's Kaluga (base): the Application holder and an atomic property delegate.
package com.splendo.kaluga.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KProperty
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

class ApplicationHolder {
    companion object {
        private var resumed = WeakReference<Activity>(null)

        /** Set by the Application; from then on the foreground activity is tracked. */
        var application: Application? = null
            set(value) {
                field = value
                value?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { resumed = WeakReference(activity) }
                    override fun onActivityStarted(activity: Activity) = Unit
                    override fun onActivityResumed(activity: Activity) {
                        resumed = WeakReference(activity)
                        recheck.tryEmit(Unit)
                    }
                    override fun onActivityPaused(activity: Activity) = Unit
                    override fun onActivityStopped(activity: Activity) = Unit
                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
                    override fun onActivityDestroyed(activity: Activity) { if (resumed.get() === activity) resumed = WeakReference(null) }
                })
            }

        val applicationContext: Context
            get() = checkNotNull(application) { "ApplicationHolder.application is not set" }.applicationContext

        /** The activity in front, if any: alerts, HUDs and permission requests go through it. */
        internal val currentActivity: Activity? get() = resumed.get()?.takeUnless { it.isFinishing || it.isDestroyed }
    }
}

/** Asks every [monitored] flow to read again now (on resume, after a permission request). */
internal val recheck = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

/** Reads [read] now, every [intervalMs] and on [recheck], emitting changes only (Android offers no callback for these). */
internal fun <T> monitored(intervalMs: Long = 1_000L, read: () -> T): Flow<T> = merge(
    flow {
        while (true) {
            emit(Unit)
            delay(intervalMs)
        }
    },
    recheck,
).map { read() }.distinctUntilChanged()

class AtomicReferenceDelegate<T> {
    private val reference = AtomicReference<T?>(null)
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) = reference.set(value)
}
