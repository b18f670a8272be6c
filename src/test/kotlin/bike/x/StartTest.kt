/*
 * Launch tests that differ only in their seed, granted permissions and location. Each waits for
 * the text that marks the screen the app routes to.
 */
package bike.x

import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.world
import org.junit.Test

/** Job 1: the app starts through the manifest, the Application and Koin, and routes by the auth state. */
class StartTest : AppTest() {
    private fun spots() = world {
        user()
        subscription()
        spot("a", 52.0894, 5.1100)
        bike("1234", "a")
    }.toJson()

    @Test
    fun signedInWithPermissionsShowsTheMapAndTheToast() {
        seed(spots(), "[${account()}]", signedIn = UID)
        grantAll()
        locateAt(52.0, 5.0)
        launch()
        waitForText("Select a parking spot on the map")
        waitForText("1")
    }

    @Test
    fun missingPermissionsShowTheOverlay() {
        // grantAll is left out, so the app lacks its permissions.
        seed(spots(), "[${account()}]", signedIn = UID)
        launch()
        waitForText("Permissions")
    }

    @Test
    fun signedOutWithoutPublicSpotsShowsSignIn() {
        // Only the plan and pool are seeded, with no spot, no account and no one signed in.
        seed(world().toJson())
        grantAll()
        launch()
        waitForText("Enter your e-mail address to sign in or create an account.")
    }
}
