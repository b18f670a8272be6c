package bike.x.shared.models.links

import kotlinx.serialization.Serializable

/**
 * Decoded from the query of a partner's sign-in link.
 */
@Serializable
data class TompWithReservationAuthLink(val token: String)
