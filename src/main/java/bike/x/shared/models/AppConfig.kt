package bike.x.shared.models

import com.splendo.kaluga.permissions.Permission

/**
 * The app's own settings: the client (package) id, its version, the payment page and the
 * permissions each AppPermissions value needs.
 */
interface AppConfig {
    val client: String
    val version: String
    val paymentURL: String
    val permissions: Map<AppPermissions, Set<Permission>>
}
