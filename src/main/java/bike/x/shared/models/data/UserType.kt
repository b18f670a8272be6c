/*
 * SerialName maps each value to its stored string, for example TOMP_RESERVATION to
 * "tompWithReservation".
 */
package bike.x.shared.models.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class UserType {
    @SerialName("regular")
    REGULAR,
    @SerialName("tompDirect")
    TOMP_DIRECT,
    @SerialName("tompWithReservation")
    TOMP_RESERVATION,
}
