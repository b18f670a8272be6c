package bike.x.shared.models.links

import kotlinx.serialization.Serializable

/**
 * Decoded from the query of a partner's sign-in link that opens a parking spot.
 */
@Serializable
data class TompDirectAuthLink(val token: String, val parkingSpotId: String)
