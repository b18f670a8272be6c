package bike.x.shared.service

/**
 * Offers a synchronous yes/no connectivity check to callers.
 */
interface NetworkMonitoring {
    fun isConnected(): Boolean
}
