/*
 * Reports which configured permissions the user has not granted and which cannot be used because
 * their location or Bluetooth service is switched off. At construction, each permission from the
 * app config is turned into a state flow, and each config key into a monitoring service. Those
 * state flows are joined with the services' enabled flows to build the denied and disabled lists,
 * the counts and the all-granted flag. Koin must be able to supply AppConfig and Permissions
 * before this class is built.
 */
package bike.x.shared.service

import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppPermissions
import bike.x.shared.util.CommonUtils
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionState
import com.splendo.kaluga.permissions.Permissions
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PermissionsServiceImpl : PermissionsService, KoinComponent {
    private val appConfig: AppConfig by inject()
    private val permissions: Permissions by inject()
    /**
     * Flattening fixes an order, and permissionStates and the index lookup below both depend on
     * it.
     */
    private val permissionsList = appConfig.permissions.values.flatten()
    private val permissionStates = permissionsList.map { permissions.get(it) }

    private val serviceStates = appConfig.permissions.keys.map { with(AppPermissions) { it.getMonitoring() } }

    /**
     * The !! means construction throws unless the config keys produce both a location and a
     * Bluetooth monitoring service.
     */
    override val deniedOrDisabledPermissions: Flow<Pair<List<Permission>, List<Permission>>> =
            combine(combine(permissionStates) { states -> states },
                    serviceStates.filterIsInstance<LocationMonitoringService>().firstOrNull()!!.isEnabled,
                    serviceStates.filterIsInstance<BluetoothMonitoringService>().firstOrNull()!!.isEnabled
            )
            { permissionStates, locationEnabled, bluetoothEnabled ->
                val deniedPermissions = mutableListOf<Permission>()
                val disabledPermissions = mutableListOf<Permission>()
                permissionStates.forEachIndexed { i, state ->
                    val permission = permissionsList[i]
                    // Only location and Bluetooth permissions are expected; any other type throws
                    // inside the flow.
                    val isPermissionAvailable = when (permission) {
                        is LocationPermission -> locationEnabled
                        is BluetoothPermission -> bluetoothEnabled
                        else -> throw Exception("Non declared permission requested: $permission")
                    }
                    // A disabled service takes precedence: a denied location permission with
                    // location off lands only in the disabled list.
                    if (!isPermissionAvailable) {
                        disabledPermissions.add(permission)
                    } else if (state !is PermissionState.Allowed) {
                        deniedPermissions.add(permission)
                    }
                }
                CommonUtils.pairOf(deniedPermissions, disabledPermissions)
            }


    override val deniedPermissionsCount: Flow<Int> = combine(permissionStates) {
        it.forEach { debug("Received permission: $it") }
        // Any state other than Allowed is counted, including states not yet requested.
        it.count { state ->
            state !is PermissionState.Allowed
        }
    }
    override val disabledServicesCount: Flow<Int> = combine(serviceStates.map { it.isEnabled }) {
        it.forEach { debug("Received isEnabled: $it") }
        it.count { !it }
    }
    /**
     * This emits true only when both counts are zero, and emits nothing until every upstream flow
     * has emitted once.
     */
    override val areAllPermissionGranted: Flow<Boolean> =
            combine(disabledServicesCount, deniedPermissionsCount) { disabledServices, deniedPermissions ->
                disabledServices == 0 && deniedPermissions == 0
            }

    override fun get(permission: Permission): Flow<PermissionState<Permission>> {
        return permissions.get(permission)
    }

    override suspend fun request(permission: Permission): Boolean {
        return permissions.request(permission)
    }
}
