// Stands in for Splendo's Kaluga (permissions): Android runtime permissions of the app, requested through the activity in front.
package com.splendo.kaluga.permissions

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.splendo.kaluga.base.ApplicationHolder
import com.splendo.kaluga.base.monitored
import com.splendo.kaluga.base.recheck
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

abstract class Permission

sealed class PermissionState<P : Permission> {
    abstract val permission: P

    data class Allowed<P : Permission>(override val permission: P) : PermissionState<P>()

    sealed class Denied<P : Permission> : PermissionState<P>() {
        /** Can be asked for. */
        data class Requestable<P : Permission>(override val permission: P) : Denied<P>()
        /** Asked for and refused for good: only the system settings can grant it. */
        data class Locked<P : Permission>(override val permission: P) : Denied<P>()
    }
}

/** Knows which Android permissions stand for each registered kind of [Permission]. */
class PermissionsBuilder {
    internal val androidPermissions = mutableMapOf<KClass<out Permission>, (Permission) -> List<String>>()

    internal fun <P : Permission> register(type: KClass<P>, androidPermissionsOf: (P) -> List<String>) {
        @Suppress("UNCHECKED_CAST")
        androidPermissions[type] = androidPermissionsOf as (Permission) -> List<String>
    }
}

class Permissions(private val builder: PermissionsBuilder) {

    private val requested = mutableSetOf<String>()

    private fun androidPermissionsOf(permission: Permission): List<String> =
        checkNotNull(builder.androidPermissions[permission::class]) { "$permission is not registered" }(permission)

    private fun isGranted(androidPermission: String) =
        ApplicationHolder.applicationContext.checkSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED

    private fun stateOf(permission: Permission): PermissionState<Permission> {
        val denied = androidPermissionsOf(permission).filterNot(::isGranted)
        val activity = ApplicationHolder.currentActivity
        return when {
            denied.isEmpty() -> PermissionState.Allowed(permission)
            denied.all { it in requested && activity != null && !activity.shouldShowRequestPermissionRationale(it) } ->
                PermissionState.Denied.Locked(permission)
            else -> PermissionState.Denied.Requestable(permission)
        }
    }

    /** The live state of [permission]. */
    fun get(permission: Permission): Flow<PermissionState<Permission>> = monitored { stateOf(permission) }

    /** Asks the user for [permission] through the activity in front; true when it is granted. */
    suspend fun request(permission: Permission): Boolean = withContext(Dispatchers.Main.immediate) {
        val missing = androidPermissionsOf(permission).filterNot(::isGranted)
        val activity = ApplicationHolder.currentActivity as? ComponentActivity
        if (missing.isEmpty() || activity == null) return@withContext missing.isEmpty()
        suspendCancellableCoroutine { continuation ->
            val registry = activity.activityResultRegistry
            lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>
            launcher = registry.register("permissions-${UUID.randomUUID()}", ActivityResultContracts.RequestMultiplePermissions()) { result ->
                launcher.unregister()
                requested += missing
                recheck.tryEmit(Unit)
                if (continuation.isActive) continuation.resume(result.isNotEmpty() && result.values.all { it })
            }
            continuation.invokeOnCancellation { launcher.unregister() }
            launcher.launch(missing.toTypedArray())
        }
    }
}
