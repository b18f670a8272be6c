/*
 * Lists serializable payment states; @SerialName maps each constant to a lowercase wire name such
 * as "pending".
 */
package bike.x.shared.models.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PaymentState {
    @SerialName("pending")
    PENDING,

    @SerialName("rejected")
    REJECTED,

    @SerialName("required")
    REQUIRED,

    @SerialName("valid")
    VALID
}
