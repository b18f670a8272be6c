/*
 * Checks how DocumentTimestamps picks an activation time from a reservation's local and server
 * timestamps, depending on network state. Stamps exposes activationTimestamp, and chosen builds a
 * ReservationData with only those two fields set. The test waits until NetworkMonitoring from Koin
 * reports a connection and checks four pairs, then clears the active network and checks again
 * offline.
 */
package bike.x

import android.net.ConnectivityManager
import bike.x.shared.interfaces.DocumentTimestamps
import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.models.data.ReservationData
import bike.x.shared.service.NetworkMonitoring
import dev.gitlive.firebase.firestore.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/** Which of a document's local and server timestamps the models use, online and offline. */
class DocumentTimestampsTest : AppTest() {
    private class Stamps(data: FirestoreDocument) : DocumentTimestamps(data) {
        val activation = activationTimestamp
    }

    /**
     * The two are 300 seconds apart, so which one wins is unambiguous.
     */
    private val early = Timestamp(1_764_579_600, 0)
    private val late = Timestamp(1_764_579_900, 0)
    private val network get() = GlobalContext.get().get<NetworkMonitoring>()

    private fun chosen(local: Timestamp?, server: Timestamp?) =
        Stamps(ReservationData(activationTimestampLocal = local, activationTimestamp = server)).activation

    @Test
    fun onlineTheEarlierCountsAndOfflineTheLocal() {
        waitUntil("online") { network.isConnected() }
        // Online, the earlier of the two wins in either order, and a single present value is used
        // whether it is local or server.
        assertEquals(early, chosen(late, early))
        assertEquals(early, chosen(early, late))
        assertEquals(early, chosen(early, null))
        assertEquals(early, chosen(null, early))

        // Offline, the local value counts even when the server one is earlier, and a missing local
        // gives null despite a server value.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        waitUntil("offline") { !network.isConnected() }
        assertEquals(late, chosen(late, early))
        assertNull(chosen(null, early))
    }
}
