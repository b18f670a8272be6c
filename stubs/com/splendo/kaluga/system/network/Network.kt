// Stands in for Splendo's Kaluga (system.network): the kind of network the device is on.
package com.splendo.kaluga.system.network

sealed class Network {
    sealed class Known : Network() {
        object Cellular : Known()
        object Wifi : Known()
        object Absent : Known()
    }

    object Unknown : Network()
}
