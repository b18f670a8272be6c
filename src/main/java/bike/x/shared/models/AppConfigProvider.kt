package bike.x.shared.models

import com.splendo.kaluga.base.ApplicationHolder
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission
import org.koin.core.scope.Scope

object AppConfigProvider {
    /**
     * The client is the first identifier of the AppVariant bound in the scope; the version is read
     * from the installed package on each access.
     */
    fun get(scope: Scope): AppConfig = object : AppConfig {
        override val client: String = scope.get<AppVariant>().identifiers.first()
        override val version: String
            get() = ApplicationHolder.applicationContext.let {
                it.packageManager.getPackageInfo(it.packageName, 0).versionName
            } ?: ""
        override val paymentURL: String = "https://pay.bikeservice.example"
        override val permissions: Map<AppPermissions, Set<Permission>> = mapOf(
            AppPermissions.LOCATION to setOf(LocationPermission(false, true)),
            AppPermissions.BLUETOOTH to setOf(BluetoothPermission)
        )
    }
}
