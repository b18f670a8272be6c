/*
 * Watches the device's network connection and turns it into an online, offline or unknown status.
 * Construction builds a platform network repo, taken from Koin, and starts collecting its flow.
 * Each network value is mapped into the private `_networkState` flow. `isConnected` then reads
 * that flow without suspending.
 */
package bike.x.shared.service

import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import com.splendo.kaluga.system.network.Network
import com.splendo.kaluga.system.network.state.NetworkStateRepoBuilder
import com.splendo.kaluga.system.network.state.network
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent

class NetworkMonitorRepo :
    HotStateFlowRepo<NetworkMonitorState>(initialize = { NetworkMonitorState.Unknown }),
    NetworkMonitoring,
    KoinComponent {
    // Resolved lazily from the root Koin scope
    @OptIn(KoinInternalApi::class)
    private val networkStateRepoBuilder: NetworkStateRepoBuilder by lazy {
        getKoin().scopeRegistry.rootScope.get<NetworkStateRepoBuilder>()
    }
    // Reading the lazy builder here forces the Koin lookup during construction, so
    // `NetworkStateRepoBuilder` must already be registered in the root scope before this class is
    // created.
    private val networkStateRepo = networkStateRepoBuilder.create()
    private val _networkState = MutableStateFlow<NetworkMonitorState>(NetworkMonitorState.Unknown)

    init {
        // Runs in this repo's own coroutine scope, so collection lasts as long as that scope does.
        launch {
            networkStateRepo.network().collect { network ->
                debug("NetworkMonitorRepo") { "🔥 Network is $network" }
                // Both cellular and Wi-Fi count as online; a value matching none of these branches
                // keeps the previous state.
                if (network is Network.Known.Cellular || network is Network.Known.Wifi) {
                    _networkState.value = NetworkMonitorState.Online
                } else if (network is Network.Known.Absent) {
                    _networkState.value = NetworkMonitorState.Offline
                } else if (network is Network.Unknown) {
                    _networkState.value = NetworkMonitorState.Unknown
                }
            }
        }
    }

    // Returns false before the first online value arrives, and for both the offline and unknown
    // states.
    override fun isConnected(): Boolean {
        return _networkState.value is NetworkMonitorState.Online
    }
}
