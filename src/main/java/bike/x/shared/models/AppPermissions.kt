/*
 * Lists the permission groups the app requests and, through a Koin-resolved companion, maps each
 * group to its platform permissions from AppConfig and to the monitoring service for that group.
 */
package bike.x.shared.models

import bike.x.shared.interfaces.MonitoringService
import bike.x.shared.navigation.RoutingNavigator
import bike.x.shared.service.BluetoothMonitoringService
import bike.x.shared.service.LocationMonitoringService
import com.splendo.kaluga.permissions.Permission
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

enum class AppPermissions {
    LOCATION,
    BLUETOOTH;

    companion object : KoinComponent {
        /**
         * Throws if AppConfig.permissions has no entry for this group, because the lookup is
         * asserted non-null.
         */
        fun AppPermissions.getPermissions(): Set<Permission> = get<AppConfig>().permissions[this]!!
        fun AppPermissions.getMonitoring(): MonitoringService = when (this) {
            LOCATION -> get<LocationMonitoringService>()
            BLUETOOTH -> get<BluetoothMonitoringService>()
        }
    }

}

/**
 * The system settings screen where this permission's service is switched on.
 */
fun AppPermissions.asSystemSettings(): RoutingNavigator.SystemSettings = when (this) {
    AppPermissions.LOCATION -> RoutingNavigator.SystemSettings.LOCATION
    AppPermissions.BLUETOOTH -> RoutingNavigator.SystemSettings.BLUETOOTH
}
