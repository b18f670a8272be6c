/*
 * Drives the app end to end to start and follow a journey. Each start test seeds a user, a
 * subscription, two spots and bikes, grants permissions, stands the rider at spot a, launches, and
 * opens the number card with selectAtSpotA. It then works the number field and the Unlock button.
 * Outcomes are read back in two places: the documents the app wrote, through FirebaseStandIn, and
 * SimulatedAxaLocks, whose ring state shows whether a bike was opened. unlock only works once
 * selectAtSpotA has left the card in number entry. The last test seeds a running journey instead
 * and checks its live status, duration and fee.
 */
package bike.x

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.ref
import bike.x.TestWorld.Companion.world
import bike.x.shared.service.AxaLockService
import com.splendo.kaluga.bluetooth.SimulatedAxaLocks
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseStandIn
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** Jobs 11 and 12: start a journey at a spot by the bike's number, and follow it. */
class JourneyStartTest : AppTest() {

    /**
     * Reduces a stored reference field to its path string, so assertions compare plain text such
     * as bikes/3141; the cast throws if the field is missing or holds another type, which fails
     * the test.
     */
    private fun path(value: Any?) = (value as DocumentReference).path

    /** Signed in at spot a (bikes 3141 and 2718 there, 5678 at spot b), the rider standing at spot a, Select tapped. */
    private fun selectAtSpotA(extra: TestWorld.() -> Unit = {}) {
        // Bike 5678 is real but stands at spot b, so it can be refused at spot a; extra runs last
        // inside the world block, after all seeded documents.
        seed(world { user(); subscription(); spot("a", 52.0894, 5.1100); spot("b", 52.0950, 5.1200); bike("3141", "a"); bike("2718", "a"); bike("5678", "b"); extra() }.toJson(), "[${account()}]", signedIn = UID)
        grantAll()
        // The rider stands exactly on spot a's coordinates, which is what lets the card offer
        // Select rather than Reserve.
        locateAt(52.0894, 5.1100)
        launch()
        waitUntil("the marker") { compose.onAllNodes(hasTestTag("a")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("a").performClick()
        // Select is tapped with the number prompt as the expected result, leaving the card in
        // number entry for the caller.
        tapUntil("Select", "Enter the number on the bike's frame.")
    }

    private fun unlock(number: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(number)
        tapWhenEnabled("Unlock bike")
        // Waits only for the first journey document; tests that need the lock open or the Riding
        // status wait for those themselves.
        waitUntil("the journey") { FirebaseStandIn.collection("journeys").isNotEmpty() }
    }

    @Test
    fun selectingABikeAtTheSpotAndUnlockingStartsTheJourney() {
        selectAtSpotA()
        // The card asks for the keyboard on the number field as it opens.
        waitUntil("the number field focused") { compose.onAllNodes(hasSetTextAction() and isFocused()).fetchSemanticsNodes().isNotEmpty() }
        val field = compose.onNode(hasSetTextAction())
        field.performTextReplacement("5678")
        // 5678 exists but belongs to spot b, so the card refuses it.
        waitForText("Bike not available")
        field.performTextReplacement("123")
        // Three digits are too few for a bike number, so the card goes back to its prompt instead
        // of showing an error.
        waitForText("Enter the number on the bike's frame.")
        // Only digits count, the first four of them.
        field.performTextReplacement("31-415")
        // The digits of 31-415 cut to four give 3141, a bike at spot a, so its type and its tariff
        // lines appear.
        waitForText("Standard bike")
        listOf("First 30 minutes", "€1.00", "per half hour", "€0.50", "€10.00").forEach { waitForText(it) }
        tapWhenEnabled("Unlock bike")
        waitUntil("the journey") { FirebaseStandIn.collection("journeys").isNotEmpty() }
        // A journey document alone does not prove the bike opened; the lock keyed DEV plus the
        // bike number must have its ring open.
        waitUntil("the lock open") { !SimulatedAxaLocks["DEV3141"].isRingClosed }
        waitForText("Riding")
        // single() also proves exactly one journey and one reservation were written, so a
        // duplicate write fails here.
        val journey = FirebaseStandIn.collection("journeys").values.single()
        val (reservationId, reservation) = FirebaseStandIn.collection("reservations").entries.single()
        assertEquals("bikes/3141", path(journey["bike"]))
        assertEquals("reservations/$reservationId", path(journey["reservation"]))
        assertEquals("subscriptions/sub-$UID", path(journey["subscription"]))
        assertEquals("users/$UID", path(journey["user"]))
        assertEquals("parkingSpots/a", path(journey["startParkingSpot"]))
        assertEquals("goingeasylock", journey["merchantData"])
        assertEquals(GeoPoint(52.0894, 5.1100), journey["startingLocation"])
        // A new journey carries one status update, Active; the unchecked cast fails if the field
        // is not a list of maps.
        assertEquals("Active", (journey["statusUpdates"] as List<Map<String, Any?>>).single()["status"])
        assertEquals(true, journey["active"])
        listOf("startTime", "creationTimestamp", "activationTimestamp").forEach { assertTrue(it, journey[it] is Timestamp) }
        // With no reservation held beforehand, the reservation created for this start is stored
        // inactive while still pointing at spot a.
        assertEquals(false, reservation["active"])
        assertEquals("parkingSpots/a", path(reservation["parkingSpot"]))
        // Once the journey starts, the bike document no longer has a parkingSpot field at all.
        assertFalse(FirebaseStandIn.document("bikes/3141")!!.containsKey("parkingSpot"))
    }

    @Test
    fun unlockingABikeThatLeftTheSpotMeanwhileLeavesTheNumberFieldUsable() {
        selectAtSpotA()
        compose.onNode(hasSetTextAction()).performTextReplacement("3141")
        // The tap lands just as bike 3141 leaves the spot's list.
        val unlock = waitEnabled("Unlock bike").fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
        // Setting active to false on bike 3141 straight in Firestore is enough for it to drop out
        // of the spot's available bikes.
        runBlocking { Firebase.firestore.batch().update(Firebase.firestore.document("bikes/3141"), mapOf("active" to false)).commit() }
        waitForText("Bike not available")
        // The captured click runs on the activity's thread after the bike became unavailable,
        // reaching the handler that the updated button would no longer expose.
        onActivity { unlock() }
        settle()
        // The failed start must leave the field enabled and write no journey.
        compose.onNode(hasSetTextAction()).assertIsEnabled()
        assertTrue(FirebaseStandIn.collection("journeys").isEmpty())
    }

    @Test
    fun theSelectionStaysWhileTheRiderMovesAtTheSpot() {
        selectAtSpotA()
        compose.onNode(hasSetTextAction()).performTextReplacement("3141")
        waitForText("Standard bike")
        // Moves the rider a few metres within spot a; the location update must not clear the
        // entered number.
        locateAt(52.0895, 5.1101)
        settle()
        // A zero timeout checks that the text is there right now, not that it comes back later.
        waitForText("Standard bike", timeoutMillis = 0)
        compose.onNode(hasSetTextAction() and hasText("3141")).assertExists()
    }

    @Test
    fun aReservationOfTheUserAtTheSpotIsUsedAndClosed() {
        // Seeds an open reservation r1 of this user at spot a for standard bikes before the card
        // opens.
        selectAtSpotA { doc("reservations/r1", """"user": ${ref("users/$UID")}, "parkingSpot": ${ref("parkingSpots/a")}, "subscription": ${ref("subscriptions/sub-$UID")}, "bikeType": "standard"""") }
        unlock("2718")
        assertEquals("reservations/r1", path(FirebaseStandIn.collection("journeys").values.single()["reservation"]))
        // No new reservation is written: r1 stays the only one, and the journey points at it.
        assertEquals(listOf("r1"), FirebaseStandIn.collection("reservations").keys.toList())
        waitUntil("the reservation closed") { FirebaseStandIn.document("reservations/r1")!!["active"] == false }
        // Closing r1 also stamps an end time on it.
        assertNotEquals(null, FirebaseStandIn.document("reservations/r1")!!["endTime"])
    }

    @Test
    fun startingOnABikeOfATypeThePlanDoesNotPriceFailsAndLeavesItLocked() {
        // The plan covers standard bikes only: no subscription for the e-bike, so no journey can be written.
        selectAtSpotA { bike("4242", "a"); doc("bikes/4242", """"name": "Bike 4242", "type": "e-bike", "status": "available", "parkingSpot": ${ref("parkingSpots/a")}, "pool": ${ref("pools/utrecht")}, "lock": ${ref("locks/lock4242")}""") }
        compose.onNode(hasSetTextAction()).performTextReplacement("4242")
        tapWhenEnabled("Unlock bike")
        // Gives the failed start time to run out before checking that the field is usable again.
        settle(3_000)
        waitUntil("the number field usable again") { compose.onAllNodes(hasSetTextAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(FirebaseStandIn.collection("journeys").isEmpty())
        // The ring of lock DEV4242 stays closed, so the bike was never opened.
        assertTrue(SimulatedAxaLocks["DEV4242"].isRingClosed)
    }

    @Test
    fun followingTheJourneyShowsBikeStatusRunningDurationAndFee() {
        // Seeds journey j1, already running on bike 6180 from spot a, with the rider standing away
        // from any spot.
        seed(world { user(); subscription(); spot("a", 52.0894, 5.1100); journey("j1", "6180", "a", 52.0894, 5.1100) }.toJson(), "[${account()}]", signedIn = UID)
        grantAll()
        locateAt(52.0, 5.0)
        launch()
        // The status follows the lock: locked when met, riding once the app has opened it.
        waitForText("Paused")
        // Opens lock DEV6180 through the AxaLockService that Koin hands the app, so the status
        // change comes from the lock state; it runs on MainScope and the test does not wait for
        // it.
        MainScope().launch { GlobalContext.get().get<AxaLockService>().unlockBlocking("DEV6180") }
        waitForText("Riding")
        waitForText("Bike 6180")
        waitForText("6180")
        // Matches text shaped like 0:40:ss or 0:41:ss, so the seeded journey must read about forty
        // minutes old.
        val duration = SemanticsMatcher("a duration") { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("0:4[01]:\\d\\d")) } == true }
        val first = compose.onNode(duration, useUnmergedTree = true).fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        // A second reading that differs proves the duration ticks rather than staying fixed.
        waitUntil("the duration to run") {
            compose.onNode(duration, useUnmergedTree = true).fetchSemanticsNode().config[SemanticsProperties.Text].first().text != first
        }
        // 40 minutes: the start fee for the first 30, one started half hour at 0.50 after it (in the body and the banner).
        waitUntil("the fee") { compose.onAllNodes(hasText("€1.50"), useUnmergedTree = true).fetchSemanticsNodes().size == 2 }
        // Both places that show the fee carry a PRICE label.
        assertEquals(2, compose.onAllNodes(hasText("PRICE"), useUnmergedTree = true).fetchSemanticsNodes().size)
    }
}
