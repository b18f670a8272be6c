package bike.x

import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import bike.x.TestWorld.Companion.UID
import bike.x.TestWorld.Companion.account
import bike.x.TestWorld.Companion.world
import bike.x.shared.service.AxaLockService
import com.splendo.kaluga.bluetooth.SimulatedAxaLocks
import dev.gitlive.firebase.FirebaseStandIn
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/** Jobs 13-16: pause, resume, lock following the instructions and finish a journey seeded as riding on its own bike (the simulated locks outlive a test). */
class JourneyLockTest : AppTest() {
    private var bike = ""
    private val lock get() = SimulatedAxaLocks["DEV$bike"]

    /** Signed in with journey j1 (begun at spot a) and the rider at [lat], [lon]; [statuses] the journey's updates so far. */
    private fun ride(number: String, lat: Double, lon: Double, statuses: List<String> = listOf("Active"), edit: (String) -> String = { it }) {
        bike = number
        seed(edit(world {
            user()
            subscription()
            spot("a", 52.0894, 5.1100)
            spot("b", 52.0950, 5.1200)
            journey("j1", number, "a", 52.0894, 5.1100, statuses = statuses)
        }.toJson()), "[${account()}]", signedIn = UID)
        grantAll()
        locateAt(lat, lon)
        launch()
    }

    /** Opens the ring through the app's lock service, as the start of the ride did. */
    private fun unlockedByTheApp() {
        MainScope().launch { GlobalContext.get().get<AxaLockService>().unlockBlocking("DEV$bike") }
        waitUntil("the lock open") { !lock.isRingClosed }
        waitForText("Riding")
    }

    @Suppress("UNCHECKED_CAST")
    private fun statuses() = FirebaseStandIn.document("journeys/j1")!!["statusUpdates"] as List<Map<String, Any?>>

    private fun tap(text: String) = compose.onNodeWithText(text).performClick().also { settle() }

    @Test
    fun pauseAwayFromSpotsLocksFollowingTheInstructions() {
        ride("1301", 52.0, 5.0)
        unlockedByTheApp()
        tap("Pause ride")
        waitUntil("the ring armed") { lock.isRingArmed }
        waitForText("Lock bike 1301")
        lock.closeRing()
        waitForText("Paused")
        assertEquals(0, compose.onAllNodes(hasText("Lock bike 1301")).fetchSemanticsNodes().size)
        waitUntil("the pause written") { statuses().size == 2 }
        assertEquals("Paused", statuses()[1]["status"])
        assertEquals(GeoPoint(52.0, 5.0), statuses()[1]["location"])
        assertEquals(true, lock.isRingClosed)
    }

    @Test
    fun pauseAgainSoonAfterAResumeIsNotTimedOutByTheFirstPause() {
        // Three pass keys: the second pause finds none left for its lock command, so it stays locking until the user closes the ring.
        ride("1303", 52.0, 5.0) { it.replace(Regex("(\"passKeys\": \\[(\"\\w+\", ){2}\"\\w+\")[^\\]]*"), "$1") }
        unlockedByTheApp()
        tap("Pause ride")
        waitUntil("the ring armed") { lock.isRingArmed }
        // the first pause's lock call is made by now, so its 10 s are up by firstLock + 10 s
        val firstLock = SystemClock.uptimeMillis()
        lock.closeRing()
        waitForText("Paused")
        tap("Unlock")
        waitUntil("the lock open") { !lock.isRingClosed && !lock.isRingArmed }
        waitForText("Riding")
        val secondPause = SystemClock.uptimeMillis()
        tap("Pause ride")
        waitForText("Lock bike 1303")
        // the first pause's 10 s run out while the second pause waits for the ring, well within its own 10 s: it still waits
        assertTrue(SystemClock.uptimeMillis() < firstLock + 9_000 && secondPause > firstLock + 1_000)
        settle(firstLock + 10_500 - SystemClock.uptimeMillis())
        assertEquals(1, compose.onAllNodes(hasText("Lock bike 1303")).fetchSemanticsNodes().size)
        assertEquals(3, statuses().size)
        lock.closeRing()
        waitUntil("the second pause written") { statuses().size == 4 }
        assertEquals(listOf("Active", "Paused", "Active", "Paused"), statuses().map { it["status"] })
    }

    @Test
    fun pauseWithoutAFreshLocationIsSkippedNotDoneWhenOneComesLater() {
        ride("1304", 52.0, 5.0)
        unlockedByTheApp()
        // The only fix is a minute old, so no location is known when the rider taps.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.0; longitude = 5.0; time = System.currentTimeMillis() - 60_000 }
        )
        settle()
        tap("Pause ride")
        settle(6_000)
        locateAt(52.0, 5.0)
        settle(3_000)
        assertEquals(false, lock.isRingArmed)
        assertEquals(listOf("Active"), statuses().map { it["status"] })
    }

    @Test
    fun resumeUnlocksAndWritesActive() {
        ride("1401", 52.0, 5.0, listOf("Active", "Paused"))
        waitForText("Paused")
        tap("Unlock")
        waitUntil("the lock open") { !lock.isRingClosed && !lock.isRingArmed }
        waitUntil("the resume written") { statuses().size == 3 }
        assertEquals(listOf("Active", "Paused", "Active"), statuses().map { it["status"] })
        waitForText("Riding")
    }

    @Test
    fun finishAtASpotShowsTheReceiptUntilClosed() {
        ride("1601", 52.0950, 5.1200)
        unlockedByTheApp()
        tap("End ride")
        waitUntil("the ring armed") { lock.isRingArmed }
        lock.closeRing()
        waitForText("Close")
        val journey = FirebaseStandIn.document("journeys/j1")!!
        assertEquals(false, journey["active"])
        assertTrue((journey["deactivationTimestamp"] as Timestamp).seconds > (journey["activationTimestamp"] as Timestamp).seconds)
        assertEquals("parkingSpots/b", (journey["endParkingSpot"] as DocumentReference).path)
        assertEquals(GeoPoint(52.0950, 5.1200), journey["endLocation"])
        assertEquals("Finished", statuses().last()["status"])
        assertEquals("parkingSpots/b", (FirebaseStandIn.document("bikes/1601")!!["parkingSpot"] as DocumentReference).path)
        waitForText("Ended")
        waitForText("0:4", substring = true)
        waitForText("€1.50")
        waitForText("PRICE")
        tap("Close")
        waitForText("Select a parking spot on the map")
    }

    @Test
    fun backToOneRideAtAnotherSpotPausesInstead() {
        ride("1302", 52.0950, 5.1200) { it.replace("\"backToOne\": false", "\"backToOne\": true") }
        unlockedByTheApp()
        tap("Pause ride")
        waitUntil("the ring armed") { lock.isRingArmed }
        lock.closeRing()
        waitForText("Unlock")
        assertEquals(listOf("Active", "Paused"), statuses().map { it["status"] })
        assertEquals(true, FirebaseStandIn.document("journeys/j1")!!["active"])
    }

    @Test
    fun finishLeavesTheRideOpenWhenTheLockFails() {
        // One pass key: the unlock spends it, so the lock command cannot be sent and locking times out.
        ride("1602", 52.0950, 5.1200) { it.replace(Regex("(\"passKeys\": \\[\"\\w+\")[^\\]]*"), "$1") }
        unlockedByTheApp()
        tap("End ride")
        waitForText("Lock bike 1602")
        settle(12_000)
        waitForText("End ride")
        assertEquals(false, lock.isRingArmed)
        assertEquals(listOf("Active"), statuses().map { it["status"] })
        assertEquals(true, FirebaseStandIn.document("journeys/j1")!!["active"])
        assertEquals(null, FirebaseStandIn.document("bikes/1602")!!["parkingSpot"])
    }
}
