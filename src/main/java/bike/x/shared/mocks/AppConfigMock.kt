/*
 * Implements AppConfig with fixed defaults, any of which a caller can replace through the matching
 * constructor argument. The default permissions map gives each of the two AppPermissions keys a
 * one-element set of Kaluga permissions.
 */
package bike.x.shared.mocks

import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppPermissions
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission

class AppConfigMock(
    override val client: String = "mock.xbike",
    override val version: String = "mock-version",
    override val paymentURL: String = "https://mock-url.pay",
    override val permissions: Map<AppPermissions, Set<Permission>> = mapOf(
        AppPermissions.LOCATION to setOf(LocationPermission(false, true)),
        AppPermissions.BLUETOOTH to setOf(BluetoothPermission)
    )
) : AppConfig
