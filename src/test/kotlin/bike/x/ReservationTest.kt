/*
 * UI tests that seed the store, launch the app, drive it through Compose finders and then check
 * both the screen and the documents the app wrote. start must run first in each test: it builds
 * the world, patches the plan's JSON for cargo bikes, seeds it with one signed-in account, sets
 * the location away from spot a and launches. addOne and path serve the later checks.
 */
package bike.x

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.ref
import bike.x.TestWorld.Companion.world
import dev.gitlive.firebase.FirebaseStandIn
import dev.gitlive.firebase.firestore.DocumentReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import kotlin.math.abs
import org.junit.Test

/** Jobs 17–18: reserving bikes at a spot from outside it; the activity banner and cancelling a reservation. */
class ReservationTest : AppTest() {
    /** Spot a with a standard and a cargo bike (the plan covers both), the user outside it. */
    private fun start(block: TestWorld.() -> Unit = {}) {
        // The replaces patch the exact text TestWorld.world writes: bike types ["standard"] become
        // ["standard", "cargo"], and a cargo fee entry goes before the standard one. Any change of
        // spacing there makes them match nothing.
        val json = world {
            user()
            subscription()
            spot("a", 52.0894, 5.1100)
            bike("1234", "a")
            bike("1235", "a")
            // Documents are kept in a map by id, so this replaces the fields bike("1235") wrote
            // and makes it a cargo bike, while its lock and key documents stay.
            doc("bikes/1235", """"name": "Bike 1235", "type": "cargo", "status": "available", "parkingSpot": ${ref("parkingSpots/a")}, "pool": ${ref("pools/utrecht")}, "lock": ${ref("locks/lock1235")}""")
            block()
        }.toJson().replace("""["standard"]""", """["standard", "cargo"]""")
            .replace("""{"standard": {""", """{"cargo": {"dayFee": 10.0, "payment": "direct", "resetDayFee": true, "startFee": 1.0, "startInterval": 1800, "unitFee": 0.5, "unitInterval": 1800}, "standard": {""")
        seed(json, "[${account()}]", signedIn = UID)
        grantAll()
        // This is about 12 km from spot a at 52.0894, 5.1100, far outside its 50 m arrival radius.
        locateAt(52.0, 5.0)
        launch()
    }

    private fun TestWorld.reservation(id: String, subscription: String) =
        doc("reservations/$id", """"parkingSpot": ${ref("parkingSpots/a")}, "bikeType": "standard", "subscription": ${ref("subscriptions/$subscription")}, "user": ${ref("users/$UID")}""")

    private fun path(value: Any?) = (value as DocumentReference).path

    /** The "Add one" button on the row of [type]. */
    private fun addOne(type: String): SemanticsNodeInteraction {
        // Takes the "Add one" button whose vertical centre is nearest to that of the row's text.
        // With the text at y 300 and buttons at 120 and 310, the second is picked. minBy throws
        // when there is no button.
        val y = compose.onNodeWithText(type).fetchSemanticsNode().boundsInRoot.center.y
        val buttons = compose.onAllNodesWithContentDescription("Add one")
        return buttons[buttons.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index]
    }

    @Test
    fun reservesACargoBikeWithinTheLimit() {
        start()
        waitUntil("the marker") { compose.onAllNodes(hasTestTag("a")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("a").performClick()
        waitForText("Bikes available: 2")
        tapUntil("Reserve", "Cargo bike")
        // runCatching turns a failed assertion into false, so the check is retried.
        waitUntil("Add one enabled") { runCatching { addOne("Cargo bike").assertIsEnabled() }.isSuccess }
        addOne("Cargo bike").performClick()
        settle()
        addOne("Standard bike").assertIsNotEnabled()
        // Matching on the click action as well picks the button among the nodes with this text.
        compose.onNode(hasText("Reserve") and hasClickAction()).performClick()
        waitUntil("the reservation") { FirebaseStandIn.collection("reservations").isNotEmpty() }
        val reservation = FirebaseStandIn.collection("reservations").values.single()
        assertEquals("parkingSpots/a", path(reservation["parkingSpot"]))
        assertEquals("cargo", reservation["bikeType"])
        assertEquals("subscriptions/sub-$UID", path(reservation["subscription"]))
        assertEquals("users/$UID", path(reservation["user"]))
        assertEquals(true, reservation["active"])
        assertNotNull(reservation["creationTimestamp"])
        waitForText("No bikes available")
        compose.onNode(hasText("No bikes available") and hasClickAction()).assertIsNotEnabled()
        compose.onNodeWithText("Cargo bike").assertExists()
        // 15 minutes of the plan's reservation lifetime left, on the card and in the banner
        val left = SemanticsMatcher("time left") { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("0:1[45]:\\d\\d")) } == true }
        // The regex accepts 0:14:00 to 0:15:59, so a clock tick after reserving still fits the 900
        // s lifetime. Exactly two unmerged text nodes must match.
        waitUntil("the time left") { compose.onAllNodes(left, useUnmergedTree = true).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun bannerRowOpensTheSpotAndCancelDeactivatesTheReservation() {
        start {
            journey("j1", "4321", "a", 52.0894, 5.1100)
            reservation("r1", "sub-$UID")
            // Under a subscription that is no longer active: not the user's to see.
            doc("subscriptions/old", """"user": ${ref("users/$UID")}, "client": "bike.x.goingeasylock", "subscriptionPlan": ${ref("subscriptionPlans/goingeasylock")}, "payment": "valid", "cancelled": false""", active = false)
            reservation("r2", "old")
        }
        waitForText("Active ride")
        // r2 is not counted, since its subscription is inactive.
        waitForText("1 active reservation")
        compose.onNodeWithText("Spot a").performClick()
        waitForText("Cancel")
        compose.onNodeWithText("Cancel").performClick()
        // The ?. gives null while the document is absent, so the wait goes on until r1 exists with
        // active false.
        waitUntil("the reservation deactivated") { FirebaseStandIn.document("reservations/r1")?.get("active") == false }
        waitUntil("the rows gone") { compose.onAllNodes(hasText("1 active reservation")).fetchSemanticsNodes().isEmpty() }
    }
}
