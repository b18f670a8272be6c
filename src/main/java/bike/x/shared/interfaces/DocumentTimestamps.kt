/*
 * Picks either the locally written or the server value for a document's activation, deactivation
 * and update times, deciding once at construction from current connectivity. Subclasses read the
 * chosen timestamps through the protected properties.
 */
package bike.x.shared.interfaces

import bike.x.shared.service.NetworkMonitoring
import bike.x.shared.util.asDate
import com.splendo.kaluga.base.utils.DefaultKalugaDate
import com.splendo.kaluga.base.utils.KalugaDate
import dev.gitlive.firebase.firestore.Timestamp
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent

@OptIn(KoinInternalApi::class)
open class DocumentTimestamps(data: FirestoreDocument) : KoinComponent {

    // resolved lazily from the Koin root scope
    private val networkMonitoring: NetworkMonitoring by lazy { getKoin().scopeRegistry.rootScope.get() }

    /**
     * These initializers reach networkMonitoring, so its lazy delegate must stay declared above
     * them and Koin must already be running.
     */
    protected val activationTimestamp: Timestamp? = takeLocalOrServerTimestamp(data.activationTimestampLocal, data.activationTimestamp)
    protected val deactivationTimestamp: Timestamp? = takeLocalOrServerTimestamp(data.deactivationTimestampLocal, data.deactivationTimestamp)
    protected val updatedTimestamp: Timestamp? = takeLocalOrServerTimestamp(data.updatedTimestampLocal, data.updatedTimestamp)

    // choose whether we should use local or server timestamp
    private fun takeLocalOrServerTimestamp(localTimestamp: Timestamp?, serverTimestamp: Timestamp?): Timestamp? =
        if (!networkMonitoring.isConnected()) localTimestamp
        else {
            // Online, a missing value counts as now and the earlier one wins, with ties going to
            // server: local 09:00 and no server returns local, while server 10:00 and no local
            // returns server.
            val local : KalugaDate = localTimestamp?.asDate ?: DefaultKalugaDate.now()
            val server : KalugaDate = serverTimestamp?.asDate ?: DefaultKalugaDate.now()
            if (local >= server) serverTimestamp else localTimestamp    // favor server timestamp
        }
}
