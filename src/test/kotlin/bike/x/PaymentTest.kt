/*
 * Covers setting up payment and handling the return link. start seeds a user and a spot with one
 * bike. Unless payment is null, it also seeds a subscription whose payment field is the given
 * string. It then launches, optionally with a link. The tests drive the spot card or the profile
 * and read the browser intent with browserOpened. setPayment changes the payment state straight in
 * Firestore, and deliver hands return links to the running activity. Alerts are read with alert
 * and waitForAlert, and gone polls until a text has left the screen.
 */
package bike.x

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.world
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 19–21: set up payment from the spot card, return from the payment page, the payment method in the profile. */
@OptIn(androidx.compose.animation.ExperimentalAnimationApi::class)
class PaymentTest : AppTest() {
    /**
     * The setup page the app must open for this user; the reset flow expects the same address with
     * reset=true appended.
     */
    private val setupUrl = "https://pay.bikeservice.example/$UID?client=bike.x.goingeasylock"
    private val returnLink = "https://app.bikeservice.example/payment?paymentInfoSuccess=true"

    /**
     * Latitude 52.0 keeps the rider away from spot a, so the card offers Reserve; 52.0894 puts the
     * rider on the spot, where Select appears.
     */
    private fun start(payment: String?, latitude: Double = 52.0, link: String? = null) {
        seed(world {
            user()
            // A null payment seeds no subscription at all.
            payment?.let { subscription(payment = it) }
            spot("a", 52.0894, 5.1100)
            bike("1234", "a")
        }.toJson(), "[${account()}]", signedIn = UID)
        grantAll()
        locateAt(latitude, 5.1100)
        launch(link)
    }

    private fun setPayment(state: String) = runBlocking {
        // Writes the payment field straight to the subscription document, so the app has to pick
        // the change up from the store without any user action.
        Firebase.firestore.batch().update(Firebase.firestore.document("subscriptions/sub-$UID"), mapOf("payment" to state)).commit()
    }

    private fun browserOpened(): String {
        var intent: Intent? = null
        // Polls until the app starts an activity; the intent must be a view intent, and its data
        // string is returned.
        waitUntil("the browser") { intent = startedIntent(); intent != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        return intent!!.dataString!!
    }

    private fun openSpot() {
        waitUntil("the marker") { compose.onAllNodes(hasTestTag("a")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("a").performClick()
    }

    /** The link reaches the running MainActivity as the host delivers it (onNewIntent). */
    private fun deliver(link: String) = onActivity {
        // Delivered through instrumentation as a new intent to the existing activity, without
        // relaunching it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /**
     * useUnmergedTree lets text nested inside merged nodes count as well.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()

    /** With the spot card open, [link] arrives and the app goes back to the map. */
    private fun deliverOnTheCardAndBackToTheMap(payment: String?, link: String) {
        start(payment)
        openSpot()
        waitForText("Reserve")
        deliver(link)
        // The card's Reserve button disappearing marks the return to the map.
        waitUntil("the map") { gone("Reserve") }
    }

    @Test
    fun selectWithoutValidPaymentOpensThePaymentPageAndClosesOnceValid() {
        start("required", latitude = 52.0894)
        openSpot()
        tapWhenEnabled("Select")
        waitForText("Pay as you go: you only pay for the time you ride.")
        compose.onNode(hasText("Set up payment") and hasClickAction()).performClick()
        assertEquals(setupUrl, browserOpened())
        setPayment("valid")
        // Marking the payment valid closes the payment page with no further tap.
        waitUntil("the card back") { gone("Pay as you go: you only pay for the time you ride.") }
    }

    @Test
    fun laterReturnsToTheCard() {
        start("pending")
        openSpot()
        tapWhenEnabled("Reserve")
        // A pending payment also stops Reserve and offers Later.
        waitForText("Later")
        compose.onNodeWithText("Later").performClick()
        waitUntil("the card back") { gone("Later") }
        waitForText("Reserve")
    }

    @Test
    fun returnLinkShowsThePaymentStateAtLaunchAndWhenRunning() {
        start("pending", link = returnLink)
        val pending = waitForAlert()
        // At launch with a pending state, the link shows the processing message.
        assertEquals("Your payment is being processed. This can take a few minutes.", pending.message())
        pending.tap(DialogInterface.BUTTON_POSITIVE)
        openSpot()
        waitForText("Reserve")
        setPayment("valid")
        // Once the state is valid, the same link delivered while the app runs shows the success
        // message and closes the card.
        deliver(returnLink)
        waitUntil("the success alert") { alert()?.message() == "Your payment method is set up. You can now rent bikes." }
        waitUntil("the map") { gone("Reserve") }
    }

    @Test
    fun unparsableReturnLinkOnlyGoesBackToTheMap() {
        // The success flag hidden inside another parameter is not read, so no alert appears.
        deliverOnTheCardAndBackToTheMap("pending", "https://app.bikeservice.example/?link=paymentInfoSuccess")
        waitForText("Select a parking spot on the map")
        assertEquals(null, alert())
    }

    @Test
    fun returnLinkWithoutADirectPaymentSubscriptionGoesBackToTheMap() {
        // Without a subscription there is no payment state to report, so no alert appears.
        deliverOnTheCardAndBackToTheMap(null, returnLink)
        assertEquals(null, alert())
    }

    @Test
    fun returnLinkWithoutQueryOnlyGoesBackToTheMap() {
        deliverOnTheCardAndBackToTheMap("pending", "https://app.bikeservice.example/paymentInfoSuccess")
        waitForText("Select a parking spot on the map")
        assertEquals(null, alert())
    }

    @Test
    fun profilePaymentShowsTheStateAndResetsThePayment() {
        start("valid")
        waitForText("Select a parking spot on the map")
        compose.onNodeWithContentDescription("Profile").performClick()
        waitForText("Payment")
        compose.onNodeWithText("Payment").performClick()
        waitForText("Your payment method is set up. The setup fee was 1.")
        compose.onNodeWithText("Reset payment").performClick()
        // Reset opens the same setup page with reset=true appended.
        assertEquals("$setupUrl&reset=true", browserOpened())
    }

    @Test
    fun profilePaymentWithoutSubscriptionAsksToSetUp() {
        start(null)
        waitForText("Select a parking spot on the map")
        compose.onNodeWithContentDescription("Profile").performClick()
        waitForText("Payment")
        compose.onNodeWithText("Payment").performClick()
        waitForText("Your payment method is not set up yet. A setup fee of 1 applies.")
        waitForText("Set up payment")
    }
}
