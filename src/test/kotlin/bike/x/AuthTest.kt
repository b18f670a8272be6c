/*
 * Drives the sign-in flow end to end through the real UI. Each test seeds FirebaseStandIn with one
 * user, subscription and account, grants permissions, places the device, launches the app, and
 * then types, taps and waits for on-screen text or alerts. Results are checked both on screen and
 * in FirebaseStandIn's records of password resets, verification mails, accounts and documents.
 * Each step runs only after waitForText or an alert check confirms that the previous screen is
 * showing.
 */
package bike.x

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.inputmethod.EditorInfo
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import bike.x.TestWorld.Companion.EMAIL
import bike.x.TestWorld.Companion.PASSWORD
import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.world
import dev.gitlive.firebase.FirebaseStandIn
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 6–10 and 25: identify by e-mail, sign in, reset the password, create an account, verify the e-mail, sign out. */
@OptIn(ExperimentalAnimationApi::class)
class AuthTest : AppTest() {
    private val welcome = "Enter your e-mail address to sign in or create an account."
    private val invalidEmail = "Please enter a valid e-mail address."

    /** The user's account (signed in or not) and no public spots. */
    private fun start(signedIn: Boolean = false, verified: Boolean = true, block: TestWorld.() -> Unit = {}) {
        // The account is always seeded. signedIn passes UID only when true, so the app opens
        // either on the e-mail step or already signed in.
        seed(world { user(); subscription(); block() }.toJson(), "[${account(verified = verified)}]", UID.takeIf { signedIn })
        grantAll()
        // Grants and location come before launch, so the app starts with them in place.
        locateAt(52.0, 5.0)
        launch()
    }

    /**
     * Matching both the text and Role.Button picks the button, not a plain label with the same
     * text.
     */
    private fun button(text: String) = compose.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

    /**
     * The field is found by its placeholder, and performScrollTo brings it into view first when it
     * lies below the fold.
     */
    private fun type(placeholder: String, text: String) = compose.onNodeWithText(placeholder).performScrollTo().performTextInput(text)

    private fun next(email: String) {
        waitForText(welcome)
        // performTextReplacement clears whatever the field holds, so calling next again after a
        // refused address starts from an empty field.
        compose.onNode(hasSetTextAction()).performTextReplacement(email)
        button("Next").performClick()
        settle()
    }

    /**
     * Polls until the latest showing alert has exactly this message. An alert with other text
     * keeps it waiting until the timeout.
     */
    private fun expectAlert(message: String) = waitUntil("the alert \"$message\"") { alert()?.message() == message }

    private fun signInStep(verified: Boolean = true) {
        start(verified = verified)
        next(EMAIL)
        waitForText("Enter the password for $EMAIL.")
    }

    @Test
    fun anExistingAccountsEmailLeadsToItsPassword() {
        signInStep()
    }

    @Test
    fun anUnknownEmailLeadsToCreateAccountAndAnEmptyOrBadOneIsRefused() {
        start()
        waitForText(welcome)
        // The click focuses the field, so findFocus below returns the text field's view.
        compose.onNode(hasSetTextAction()).performClick()
        settle()
        // the keyboard's action key on the empty field
        onActivity { it.window.decorView.findFocus().onCreateInputConnection(EditorInfo()).performEditorAction(EditorInfo.IME_ACTION_DONE) }
        expectAlert(invalidEmail)
        alert()!!.tap(BUTTON_POSITIVE)
        // A string that is not an address is refused with the same alert as the empty field.
        next("rider")
        expectAlert(invalidEmail)
        alert()!!.tap(BUTTON_POSITIVE)
        // An address with no seeded account leads to the create-account step.
        next("new@bikeservice.example")
        waitForText("Create an account to rent bikes.")
    }

    @Test
    fun theRightPasswordSignsInAndOpensTheMap() {
        signInStep()
        type("Password", PASSWORD)
        button("Sign in").performClick()
        waitForText("Select a parking spot on the map")
    }

    @Test
    fun aWrongPasswordIsRefused() {
        signInStep()
        type("Password", "wrong")
        button("Sign in").performClick()
        expectAlert("The password is not valid. Please try again.")
        waitForText("Enter the password for $EMAIL.")
    }

    @Test
    fun anUnverifiedAccountGoesOnToTheVerifyStep() {
        signInStep(verified = false)
        type("Password", PASSWORD)
        button("Sign in").performClick()
        waitForText("Verify your e-mail")
    }

    @Test
    fun forgotPasswordSendsAResetMail() {
        signInStep()
        button("Forgot password?").performScrollTo().performClick()
        waitForAlert().tap(BUTTON_POSITIVE)
        // The reset may be recorded after the tap returns, so the list is polled. Exactly one
        // reset, for EMAIL, must appear.
        waitUntil("the reset mail") { FirebaseStandIn.passwordResets == listOf(EMAIL) }
    }

    @Test
    fun creatingAnAccountSendsTheVerificationMail() {
        val email = "new@bikeservice.example"
        start()
        next(email)
        waitForText("Create an account to rent bikes.")
        type("Password", "Secret123")
        type("Name", "Nina New")
        type("Phone number", "0611111111")
        val create = button("Sign up").performScrollTo()
        // Sign up stays disabled with both toggles off, and again with only the first one on. It
        // is enabled only after both are on.
        create.assertIsNotEnabled()
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        settle()
        create.assertIsNotEnabled()
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        settle()
        create.performScrollTo().assertIsEnabled().performClick()
        waitForText("We sent a verification e-mail to $email. Open the link in it, then tap next.")
        // The created account carries the typed name, and the phone number lands in the users
        // document under its new uid.
        assertEquals("Nina New", FirebaseStandIn.account(email)!!.displayName)
        assertEquals(listOf(email), FirebaseStandIn.verificationMails)
        assertEquals("0611111111", FirebaseStandIn.document("users/${FirebaseStandIn.account(email)!!.uid}")!!["phoneNumber"])
    }

    @Test
    fun theEmailMustBeVerifiedBeforeGoingOn() {
        start(signedIn = true, verified = false)
        // The signed-in but unverified user reaches the verify step through the card's Next
        // button.
        tapUntil("Next", "Verify your e-mail")
        // Next before verification must be refused with an alert.
        button("Next").performClick()
        expectAlert("Your e-mail address is not verified yet. Please open the link in the e-mail we sent you.")
        alert()!!.tap(BUTTON_POSITIVE)
        button("Send again").performClick()
        waitUntil("the verification mail") { FirebaseStandIn.verificationMails == listOf(EMAIL) }
        // Marks the account verified directly, so the next tap on Next passes to the map.
        FirebaseStandIn.markEmailVerified(EMAIL)
        button("Next").performClick()
        waitForText("Select a parking spot on the map")
    }

    private fun signOutFromTheProfile() {
        compose.onNodeWithContentDescription("Profile").performClick()
        settle()
        button("Sign out").performClick()
    }

    @Test
    fun signingOutReturnsToTheEmailStep() {
        start(signedIn = true)
        waitForText("Select a parking spot on the map")
        signOutFromTheProfile()
        // Signing out first asks for confirmation, and only the positive button returns to the
        // e-mail step.
        waitForAlert().tap(BUTTON_POSITIVE)
        waitForText(welcome)
    }

    @Test
    fun signingOutIsRefusedDuringAJourney() {
        // The seeded journey j1 is an active ride, so the sign-out is refused with an alert.
        start(signedIn = true) { spot("a", 52.0894, 5.1100); journey("j1", "1234", "a", 52.0, 5.0) }
        signOutFromTheProfile()
        expectAlert("You cannot sign out during an active ride. End your ride first.")
    }
}
