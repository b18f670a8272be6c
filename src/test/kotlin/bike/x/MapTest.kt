/*
 * Checks the parking-spot map, the card a marker opens and the directions link. start seeds spot a
 * with two bikes, spot b with none and an inactive spot c with one bike. It then places the rider
 * and launches. open waits for the marker tagged with the spot id, taps it and waits for the
 * card's name. back presses back through the dispatcher and waits for the map prompt. A marker's
 * text is its bike count, and assertCentred compares a marker's centre with the root's.
 */
package bike.x

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.ref
import bike.x.TestWorld.Companion.world
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 3-5: parking spots on the map, a spot's card, directions to it. */
@OptIn(ExperimentalAnimationApi::class)
class MapTest : AppTest() {
    /** Spot a with two bikes, spot b with none, an inactive spot c, and what [more] adds. */
    private fun start(latitude: Double, longitude: Double, more: TestWorld.() -> Unit = {}) {
        seed(
            world {
                user()
                subscription()
                spot("a", 52.0894, 5.1100)
                bike("1001", "a")
                bike("1002", "a")
                spot("b", 52.0920, 5.1200)
                // Spot c is stored with active false yet still gets a bike, so its missing marker
                // tests the active flag, not an empty spot.
                doc("parkingSpots/c", """"name": "Spot c", "location": {"arrivalRadius": 50, "geopoint": {"${'$'}geopoint": [52.0870, 5.1000]}}, "pool": ${ref("pools/utrecht")}""", active = false)
                bike("1003", "c")
                more()
            }.toJson(),
            "[${account()}]", signedIn = UID,
        )
        grantAll()
        locateAt(latitude, longitude)
        launch()
    }

    /**
     * True as soon as any node carries the spot's tag; tests poll it because markers appear only
     * after the data loads.
     */
    private fun marked(spot: String) = compose.onAllNodes(hasTestTag(spot)).fetchSemanticsNodes().isNotEmpty()

    private fun open(spot: String, name: String) {
        waitUntil("marker $spot") { marked(spot) }
        compose.onNodeWithTag(spot).performClick()
        waitForText(name)
    }

    private fun back() {
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Select a parking spot on the map")
    }

    private fun assertCentred(tag: String) {
        // The root's centre stands for the map's centre; a marker within 3 pixels of it on both
        // axes counts as centred.
        val root = compose.onAllNodes(isRoot())[0].fetchSemanticsNode().boundsInRoot.center
        val marker = compose.onNodeWithTag(tag).fetchSemanticsNode().boundsInRoot.center
        assertEquals(root.x, marker.x, 3f)
        assertEquals(root.y, marker.y, 3f)
    }

    @Test
    fun eachActiveSpotHasAMarkerWithItsBikesAndTheMapRecentresOnTheUser() {
        start(52.0920, 5.1200)
        waitUntil("the markers") { marked("a") }
        // The marker text is the spot's bike count: 2 at a, 0 at b.
        compose.onNodeWithTag("a").assertTextEquals("2")
        compose.onNodeWithTag("b").assertTextEquals("0")
        compose.onNodeWithTag("c").assertDoesNotExist()
        settle()
        // The map opens on the rider, who stands on spot b.
        assertCentred("b")
        locateAt(52.0894, 5.1100)
        settle()
        // A later location fix does not move the camera by itself; only the My location button
        // recentres, here on spot a.
        assertCentred("b")
        compose.onNodeWithContentDescription("My location").performClick()
        settle()
        assertCentred("a")
    }

    @Test
    fun duringAJourneyOnlyTheSpotItBeganAtIsMarked() {
        start(52.0894, 5.1100) { journey("j1", "1005", "b", 52.0894, 5.1100) }
        // With a journey running, spot a loses its marker though it has bikes, and b, the
        // journey's start, shows 1.
        waitUntil("only the journey's marker") { marked("b") && !marked("a") }
        compose.onNodeWithTag("b").assertTextEquals("1")
    }

    @Test
    fun aMarkerOpensTheSpotCardOutsideWithReserveAndBackReturnsToTheMap() {
        start(52.0904, 5.1100)
        open("a", "Spot a")
        waitForText("Street a 1, Utrecht")
        // The rider stands 0.001 degrees of latitude north of spot a, about 111 metres.
        waitForText("111 m")
        waitForText("Bikes available: 2")
        waitEnabled("Reserve")
        back()
        open("b", "Spot b")
        // Spot b has no bikes, so its button reads No bikes available and is disabled.
        compose.onNode(hasText("No bikes available")).assertIsNotEnabled()
        back()
    }

    @Test
    fun insideASpotSelectIsOfferedAndAnOwnReservationThereReachesTheLimit() {
        // The rider stands on the new spot d, so d's card offers Select, while reservation r1
        // holds spot a.
        start(52.0950, 5.1050) {
            doc("reservations/r1", """"user": ${ref("users/$UID")}, "parkingSpot": ${ref("parkingSpots/a")}, "subscription": ${ref("subscriptions/sub-$UID")}, "bikeType": "standard"""")
            spot("d", 52.0950, 5.1050)
            bike("1004", "d")
        }
        open("d", "Spot d")
        waitForText("Choose a bike at this parking spot and enter its number.")
        waitEnabled("Select")
        back()
        val title = hasText("1 active reservation")
        // The banner may already show the reservation title, so the card's copy is counted on top
        // of that number.
        val inBanner = compose.onAllNodes(title).fetchSemanticsNodes().size
        open("a", "Spot a")
        waitUntil("the card's reservations") { compose.onAllNodes(title).fetchSemanticsNodes().size == inBanner + 1 }
        // One own reservation reaches the limit, so a's button is disabled though a has bikes.
        compose.onNode(hasText("No bikes available")).assertIsNotEnabled()
    }

    @Test
    fun theAddressOpensGoogleMapsAtTheSpot() {
        start(52.0904, 5.1100)
        open("a", "Spot a")
        compose.onNodeWithText("Street a 1, Utrecht").performClick()
        settle()
        val intent = startedIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The geo URI carries the spot's coordinates, with 5.1100 written as 5.11, and its name
        // percent-encoded in brackets.
        assertEquals(Uri.parse("geo:0,0?q=52.0894,5.11(Spot%20a)"), intent.data)
        assertEquals("com.google.android.apps.maps", intent.`package`)
    }
}
