/*
 * Declares how the app hands the user off to a browser, system settings, maps, a submerchant's app
 * or support, and keeps WhatsApp's package name and link base.
 */
package bike.x.shared.navigation

import bike.x.shared.models.Submerchant
import bike.x.shared.models.support.Support
import dev.gitlive.firebase.firestore.GeoPoint

interface ExternalAppHandler {

    companion object {
        val whatsappPackage = "com.whatsapp"
        val whatsappUrl = "https://wa.me"
    }

    fun openBrowser(withURL: String)

    fun openSystemSettings(settings: RoutingNavigator.SystemSettings)

    fun openMaps(withGeoPoint: GeoPoint, name: String)

    fun openSubmerchantApp(submerchant: Submerchant)

    fun handleSupport(with: Support)
}
