/*
 * Carries out the external-app hand-offs on Android by building view, dial, send-to or settings
 * intents and starting them from the application context. Every intent built here goes through
 * makeIntent. Support requests are routed by contact type to the dial, WhatsApp or mail helper.
 * The settings page is found through the client id read from the injected AppConfig.
 */
package bike.x.shared.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import bike.x.shared.models.AppConfig
import bike.x.shared.models.Submerchant
import bike.x.shared.models.support.Support
import com.splendo.kaluga.base.ApplicationHolder
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.GeoPoint
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ExternalAppService : ExternalAppHandler, KoinComponent {

    private val appConfig by inject<AppConfig>()
    private val context = ApplicationHolder.applicationContext

    override fun openBrowser(withURL: String) {
        val uri = Uri.parse(withURL)
        val redirect = makeIntent(
            action = Intent.ACTION_VIEW,
            data = uri
        )
        ApplicationHolder.applicationContext.startActivity(redirect)
    }

    override fun openSystemSettings(settings: RoutingNavigator.SystemSettings) {
        // Opens the application details page for the package named by appConfig.client, as a
        // package:<client> URI.
        val uri = Uri.fromParts("package", appConfig.client, null)
        val intent = makeIntent(
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            data = uri
        )

        ApplicationHolder.applicationContext.startActivity(intent)
    }

    override fun openMaps(withGeoPoint: GeoPoint, name: String) {
        // With the q query, geo:0,0 asks for a pin at the coordinates. For 52.1, 4.3 and the name
        // "Dock A" the query becomes q=52.1,4.3(Dock%20A), because encoding stops spaces or
        // brackets in the name from breaking the label.
        val uri = Uri.parse("geo:0,0?q=${withGeoPoint.latitude},${withGeoPoint.longitude}(${Uri.encode(name)})")
        val intent = makeIntent(
            action = Intent.ACTION_VIEW,
            data = uri
        )
        // Setting the package means only Google Maps is asked to handle the intent, and no other
        // maps app is offered.
        intent.setPackage("com.google.android.apps.maps")
        ApplicationHolder.applicationContext.startActivity(intent)
    }

    override fun openSubmerchantApp(submerchant: Submerchant) {
        val intent: Intent = context.packageManager.getLaunchIntentForPackage(submerchant.packageId)
            ?: run {
                val link = Uri.parse("market://details?id=${submerchant.packageId}")
                makeIntent(
                    action = Intent.ACTION_VIEW,
                    data = link
                )
            }
        context.startActivity(intent)
    }

    override fun handleSupport(with: Support) {
        // Call, WhatsApp and Email each hand their contact string to the matching helper.
        when (with) {
            is Support.Call -> callSupportNumber(phoneNumber = with.contact)
            is Support.WhatsApp -> openWhatsAppSupportChat(phoneNumber = with.contact)
            is Support.Email -> openMailApp(withEmail = with.contact)
        }
    }

    private fun openWhatsAppSupportChat(phoneNumber: String) {
        // The wa.me/<number> link opens the chat with that number: in WhatsApp when it is
        // installed, otherwise through whichever app handles the link.
        val link = Uri.parse(ExternalAppHandler.whatsappUrl + "/" + phoneNumber)
        val intent: Intent = context.packageManager.getLaunchIntentForPackage(ExternalAppHandler.whatsappPackage)
            ?.let { makeIntent(action = Intent.ACTION_VIEW, data = link).setPackage(ExternalAppHandler.whatsappPackage) }
            ?: run {
                makeIntent(
                    action = Intent.ACTION_VIEW,
                    data = link
                )
            }
        context.startActivity(intent)
    }

    private fun callSupportNumber(phoneNumber: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val uri = Uri.parse("tel:$phoneNumber")
        val intent = makeIntent(
            action = Intent.ACTION_DIAL,
            data = uri
        )

        context.startActivity(intent)
    }

    private fun openMailApp(withEmail: String) {
        // When no app can handle the mailto intent, the ActivityNotFoundException is caught and
        // logged at debug level instead of propagating.
        try {
            val uri = Uri.parse("mailto:" + withEmail)
            // ACTION_SENDTO with a mailto URI targets apps that send email, with the address
            // filled in.
            val intent = makeIntent(
                action = Intent.ACTION_SENDTO,
                data = uri
            )

            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            debug("ExternalAppService") { "Failed to open mail app" }
        }
    }

    // The intents are started from the application context, so each opens in a new task.
    private fun makeIntent(action: String, data: Uri): Intent =
        Intent(action, data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
