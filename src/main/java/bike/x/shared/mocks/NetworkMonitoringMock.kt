/*
 * Reports a network connection on every call, never offline.
 */
package bike.x.shared.mocks

import bike.x.shared.service.NetworkMonitoring

/**
 * Always online.
 */
class NetworkMonitoringMock : NetworkMonitoring {
    override fun isConnected(): Boolean = true
}
