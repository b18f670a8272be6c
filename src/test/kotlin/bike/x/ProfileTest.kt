/*
 * Tests the profile reached from the map's toolbar. openProfile seeds a user, a subscription and a
 * spot plus whatever block adds, and launches signed in or out. It waits for the My location
 * button as the sign the map is up, then taps Profile. tap waits for a text, taps it and settles,
 * and tapDescription does the same by content description. The tests cover account details and
 * requests, notification switches, the support intents and the signed-out path.
 */
package bike.x

import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import bike.x.TestWorld.Companion.EMAIL
import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.world
import dev.gitlive.firebase.FirebaseStandIn
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 22–24: the profile from the map's toolbar: account, notification switches, support. */
class ProfileTest : AppTest() {
    private fun openProfile(signedIn: Boolean = true, block: TestWorld.() -> Unit = {}) {
        // Passing null as the signed-in uid launches signed out.
        seed(world { user(); subscription(); spot("a", 52.0894, 5.1100); block() }.toJson(), "[${account()}]", UID.takeIf { signedIn })
        grantAll()
        locateAt(52.0, 5.0)
        launch()
        waitUntil("the toolbar") { onMap() }
        tapDescription("Profile")
    }

    private fun onMap() = compose.onAllNodes(hasContentDescription("My location")).fetchSemanticsNodes().isNotEmpty()

    private fun tapDescription(description: String) {
        compose.onNodeWithContentDescription(description).performClick()
        settle()
    }

    private fun tap(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performClick()
        settle()
    }

    @Test
    fun accountShowsTheRiderAndRequestsResetAndDeletion() {
        // Two past journeys are seeded; the account shows the later one as the last ride.
        openProfile { pastJourney("old", "2026-11-20T09:00:00Z"); pastJourney("new", "2026-12-05T09:00:00Z") }
        tap("Account")
        listOf("Robin Rider", EMAIL, "0612345678", "Member since 12/1/26", "Last ride: 12/5/26").forEach { waitForText(it) }

        val reset = "Reset password"
        tap(reset)
        // Cancelling sends nothing: after the confirmed second tap, exactly one reset mail is
        // recorded.
        waitForAlert().tap(DialogInterface.BUTTON_NEGATIVE)
        tap(reset)
        waitForAlert().tap(DialogInterface.BUTTON_POSITIVE)
        waitUntil("the reset mail") { FirebaseStandIn.passwordResets == listOf(EMAIL) }

        tap("Delete account")
        waitUntil("the deletion request") {
            // The deletion request is a document with the user's uid, this merchant and active set
            // to true.
            FirebaseStandIn.collection("deleteUserRequests").values.any { it["uid"] == UID && it["merchantID"] == "goingeasylock" && it["active"] == true }
        }

        tapDescription("Back")
        waitForText("Your personal details")
        // The first Back leaves the account page, and the second leaves the profile.
        tapDescription("Back")
        waitUntil("the map") { onMap() }
    }

    @Test
    fun notificationSwitchesFollowTheirToggles() {
        openProfile()
        tap("Notifications")
        val activeRide = compose.onNodeWithText("Active ride")
        val nearby = compose.onNodeWithText("Parking spot nearby")
        // Active ride starts off and Parking spot nearby starts on; each click flips only its own
        // switch.
        activeRide.assertIsOff()
        nearby.assertIsOn()
        activeRide.performClick()
        nearby.performClick()
        settle()
        activeRide.assertIsOn()
        nearby.assertIsOff()
    }

    @Test
    fun supportRowsDialAndMailTheHelpdesk() {
        openProfile()
        waitForText("Version 1.0")
        // Drains intents started earlier, so the next startedIntent returns the one the tap
        // started.
        while (startedIntent() != null) Unit
        tap("Call us at 085-0000000")
        // The call row opens the dialler with the number rather than placing a call.
        startedIntent()!!.let { assertEquals(Intent.ACTION_DIAL to "tel:085-0000000", it.action to it.dataString) }
        tap("E-mail us at support@bikeservice.example")
        startedIntent()!!.let { assertEquals(Intent.ACTION_SENDTO to "mailto:support@bikeservice.example", it.action to it.dataString) }
    }

    @Test
    fun profileButtonSignedOutAsksForSignIn() {
        openProfile(signedIn = false)
        waitForText("Enter your e-mail address to sign in or create an account.")
    }
}
