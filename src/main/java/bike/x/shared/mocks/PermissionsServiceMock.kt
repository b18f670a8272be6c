/*
 * Test double for the permissions service that keeps location and Bluetooth grants as two state
 * flows seeded from the constructor. The exposed counts and the all-granted flag combine both
 * grants, so they emit again whenever grantAll or request changes either one.
 * deniedOrDisabledPermissions and get emit nothing.
 */
package bike.x.shared.mocks

import bike.x.shared.service.PermissionsService
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionState
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

class PermissionsServiceMock(
    isLocationGrantedInitialValue: Boolean,
    isBluetoothGrantedInitialValue: Boolean
) : PermissionsService {

    private val isLocationGranted = MutableStateFlow(isLocationGrantedInitialValue)
    private val isBluetoothGranted = MutableStateFlow(isBluetoothGrantedInitialValue)

    override val areAllPermissionGranted: Flow<Boolean> =
        combine(isLocationGranted, isBluetoothGranted) { location, bluetooth ->
            location && bluetooth
        }

    /**
     * Counts denied grants from 0 to 2: location granted and Bluetooth denied give 0 + 1 = 1.
     */
    override val deniedPermissionsCount: Flow<Int> =
        combine(isLocationGranted, isBluetoothGranted) { location, bluetooth ->
            location.toInt() + bluetooth.toInt()
        }

    override val deniedOrDisabledPermissions: Flow<Pair<List<Permission>, List<Permission>>> = flowOf()
    /**
     * Shares the same flow, so disabled services are counted exactly as denied permissions.
     */
    override val disabledServicesCount: Flow<Int> = deniedPermissionsCount

    fun grantAll() {
        isLocationGranted.value = true
        isBluetoothGranted.value = true
    }

    override suspend fun request(permission: Permission): Boolean {
        // Matching is by type. Any other permission is left unchanged and is reported as not
        // granted.
        return when(permission) {
            is BluetoothPermission -> {
                isBluetoothGranted.value = true
                isBluetoothGranted.value
            }
            is LocationPermission -> {
                isLocationGranted.value = true
                isLocationGranted.value
            }
            else -> false
        }
    }

    override fun get(permission: Permission): Flow<PermissionState<*>> = flowOf()

    // A denied permission (false) counts as one.
    private fun Boolean.toInt() : Int = if (this) 0 else 1
}
