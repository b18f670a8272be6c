/*
 * Exercises the permissions overlay under Robolectric. start seeds a user and a spot, grants only
 * the listed permissions, sets location on or off and Bluetooth on, then launches. request taps a
 * card's button and waits until the shadow activity records a new permission request. It then
 * grants or denies that request, sends the result through onRequestPermissionsResult and returns
 * the permissions asked. settingsOpened drains all started intents, so each call sees only what
 * was started since the previous one.
 */
package bike.x

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.world
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 2: the permissions overlay asks for Location and Bluetooth through the host, or opens the app's settings. */
@OptIn(ExperimentalAnimationApi::class)
class PermissionsTest : AppTest() {
    private fun start(locationOn: Boolean = true, vararg granted: String) {
        seed(world { user(); subscription(); spot("a", 52.0894, 5.1100); bike("1001", "a") }.toJson(), "[${account()}]", signedIn = UID)
        // Only these permissions are granted; all others stay denied.
        shadowOf(app as Application).grantPermissions(*granted)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(locationOn)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        launch()
    }

    /** Taps [button], waits for the request it sends to the host and answers it; returns the permissions asked. */
    private fun request(button: String, grant: Boolean): List<String> {
        var before: Any? = null
        // The request recorded before the tap is kept so that an older request is not taken for
        // the new one.
        onActivity { before = shadowOf(it).lastRequestedPermission }
        compose.onNodeWithText(button).performClick()
        var asked = emptyList<String>()
        // The !== check finds a request object newer than before; an empty list keeps the poll
        // going.
        waitUntil("a permission request") { onActivity { asked = shadowOf(it).lastRequestedPermission?.takeIf { r -> r !== before }?.requestedPermissions?.toList().orEmpty() }; asked.isNotEmpty() }
        onActivity {
            val request = shadowOf(it).lastRequestedPermission
            // Granting on the shadow application first makes later permission checks agree with
            // the result sent to the activity.
            if (grant) shadowOf(app as Application).grantPermissions(*request.requestedPermissions)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // One result per permission asked, all of them the same.
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(asked.size) { result })
        }
        settle()
        return asked
    }

    /** Whether the app asked the host for its own system settings page since the last call. */
    private fun settingsOpened() = generateSequence { startedIntent() }.toList().any {
        it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS && it.data == Uri.fromParts("package", app.packageName, null)
    }

    private fun assertOpensAppSettings(button: String) {
        compose.onNodeWithText(button).performClick()
        settle()
        assertTrue(settingsOpened())
    }

    @Test
    fun grantingBothCardsRemovesTheOverlay() {
        start()
        waitForText("Allow location")
        // Location asks for coarse and fine together, and Bluetooth asks for scan and connect, in
        // that order.
        assertEquals(listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), request("Allow location", grant = true))
        assertEquals(listOf(BLUETOOTH_SCAN, BLUETOOTH_CONNECT), request("Allow Bluetooth", grant = true))
        waitForText("Select a parking spot on the map")
        compose.onNodeWithText("Permissions").assertDoesNotExist()
        assertFalse(settingsOpened())
    }

    @Test
    fun aSwitchedOffServiceOrARefusedPermissionOpensTheAppSettings() {
        // Location permissions are granted but location is off, and the Bluetooth permissions are
        // missing: one service off, one permission not allowed.
        start(false, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        waitForText("Location is turned off")
        waitForText("Some services or permissions are missing: 1 switched off, 1 not allowed.")
        // A switched-off service opens the app's settings page rather than sending a request.
        assertOpensAppSettings("Open settings")
        // The first Bluetooth tap goes through a request and opens no settings; after that
        // refusal, the same button opens the settings page.
        request("Allow Bluetooth", grant = false)
        assertFalse(settingsOpened())
        assertOpensAppSettings("Allow Bluetooth")
    }
}
