// Stands in for Splendo's Kaluga (system.network.state): the network state from Android's ConnectivityManager.
package com.splendo.kaluga.system.network.state

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.splendo.kaluga.base.ApplicationHolder
import com.splendo.kaluga.base.monitored
import com.splendo.kaluga.system.network.Network
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

data class NetworkState(val network: Network)

class NetworkStateRepo internal constructor() : Flow<NetworkState> {

    @Suppress("DEPRECATION")
    private fun current(): Network {
        val manager = ApplicationHolder.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
        return when {
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> Network.Known.Wifi
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> Network.Known.Cellular
            else -> when (manager.activeNetworkInfo?.takeIf { it.isConnected }?.type) {
                null -> Network.Known.Absent
                ConnectivityManager.TYPE_WIFI -> Network.Known.Wifi
                else -> Network.Known.Cellular
            }
        }
    }

    private val states = monitored { NetworkState(current()) }

    override suspend fun collect(collector: FlowCollector<NetworkState>) = states.collect(collector)
}

class NetworkStateRepoBuilder {
    fun create(): NetworkStateRepo = NetworkStateRepo()
}

fun Flow<NetworkState>.network(): Flow<Network> = map { it.network }
