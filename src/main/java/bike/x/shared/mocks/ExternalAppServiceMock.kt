/*
 * Stands in for ExternalAppHandler by counting calls instead of opening anything. Each method
 * increments its own MutableStateFlow, so a test can read the value or collect it to wait for a
 * call. Arguments are ignored, except that handleSupport keeps the latest Support.
 */
package bike.x.shared.mocks

import bike.x.shared.models.Submerchant
import bike.x.shared.models.support.Support
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.RoutingNavigator

import dev.gitlive.firebase.firestore.GeoPoint

import kotlinx.coroutines.flow.MutableStateFlow

class ExternalAppServiceMock: ExternalAppHandler {

    val openBrowserCalledTimes = MutableStateFlow(0)

    val openSystemSettingsCalledTimes = MutableStateFlow(0)

    val openMapsTimes = MutableStateFlow(0)

    val openSubmerchantAppTimes = MutableStateFlow(0)

    val handleSupportCalledTimes = MutableStateFlow(0)

    val handleSupportCalledWith: MutableStateFlow<Support?> = MutableStateFlow(null)

    override fun openBrowser(withURL: String) {
        openBrowserCalledTimes.value += 1
    }

    override fun openSystemSettings(settings: RoutingNavigator.SystemSettings) {
        openSystemSettingsCalledTimes.value += 1
    }

    override fun openMaps(withGeoPoint: GeoPoint, name: String) {
        openMapsTimes.value += 1
    }

    override fun openSubmerchantApp(submerchant: Submerchant) {
        openSubmerchantAppTimes.value += 1
    }

    override fun handleSupport(with: Support) {
        // The Support is stored before the count rises, so a collector that sees the new count
        // already finds the matching Support.
        handleSupportCalledWith.value = with
        handleSupportCalledTimes.value += 1
    }

}
