package bike.x

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import bike.x.ui.MainActivity
import dev.gitlive.firebase.FirebaseStandIn
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Starts the app as the host does (manifest, Application, Koin, MainActivity) on the test's own seed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
@OptIn(ExperimentalAnimationApi::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Context get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    /** Replaces all data by [firestore] (collections as in the seed form) and the given auth accounts. */
    fun seed(firestore: String, accounts: String = "[]", signedIn: String? = null) =
        FirebaseStandIn.loadSeed("""{"auth": {"accounts": $accounts${signedIn?.let { ", \"signedIn\": \"$it\"" } ?: ""}}, "firestore": $firestore}""")

    /** Location permission and service, Bluetooth permission and adapter: all on. */
    fun grantAll() {
        shadowOf(app as android.app.Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
        )
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
    }

    fun locateAt(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    fun launch(link: String? = null) {
        val intent = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_MAIN)
        link?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        scenario = ActivityScenario.launch(intent)
        settle()
    }

    fun onActivity(block: (MainActivity) -> Unit) = scenario!!.onActivity(block)

    /** Lets the app's flows, timers and the main looper run for [millis]. */
    fun settle(millis: Long = 1_500) {
        repeat((millis / 250).toInt()) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250))
        }
        compose.waitForIdle()
    }

    /** Waits (running the app) until [text] is on screen. */
    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (compose.onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "\"$text\" not on screen" }
            settle(250)
        }
    }

    /** Waits until the button showing [text] is enabled (a card's button waits for its data). */
    fun waitEnabled(text: String): SemanticsNodeInteraction {
        val button = hasText(text) and hasClickAction() and isEnabled()
        waitUntil("\"$text\" enabled") { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNode(button)
    }

    fun tapWhenEnabled(text: String) {
        waitEnabled(text).performClick()
    }

    /**
     * Taps the card's [button] until [expected] shows: a tap before the user's subscriptions have
     * loaded goes to payment setup, which closes again by itself once they have.
     */
    fun tapUntil(button: String, expected: String) {
        val enabled = hasText(button) and hasClickAction() and isEnabled()
        waitUntil("\"$expected\"") {
            compose.onAllNodes(hasText(expected), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty().also { shown ->
                // the screen may change between finding the button and tapping it: then the next round looks again
                if (!shown) runCatching { compose.onNode(enabled).performClick() }
            }
        }
    }

    fun waitUntil(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            settle(250)
        }
    }

    /** The alert on screen, if any. */
    fun alert(): AlertDialog? = (ShadowAlertDialog.getLatestAlertDialog() ?: ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    fun waitForAlert(): AlertDialog {
        waitUntil("an alert") { alert() != null }
        return alert()!!
    }

    fun AlertDialog.message(): String = shadowOf(this).message.toString()

    fun AlertDialog.tap(button: Int) {
        getButton(button).performClick()
        settle()
    }

    /** The next activity the app asked the host to start. */
    fun startedIntent(): Intent? = shadowOf(app as android.app.Application).nextStartedActivity
}
