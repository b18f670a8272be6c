package bike.x.shared.service

import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionState
import kotlinx.coroutines.flow.Flow

interface PermissionsService {
    /**
     * First the denied permissions, then those whose system service is switched off.
     */
    val deniedOrDisabledPermissions: Flow<Pair<List<Permission>, List<Permission>>>
    val deniedPermissionsCount: Flow<Int>
    val disabledServicesCount: Flow<Int>
    val areAllPermissionGranted: Flow<Boolean>
    fun get(permission: Permission): Flow<PermissionState<*>>
    suspend fun request(permission: Permission): Boolean
}
