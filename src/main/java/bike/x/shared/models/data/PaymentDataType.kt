/*
 * Lists the payment kinds; each constant's serialized name equals its value string, so wire text
 * and value agree.
 */
package bike.x.shared.models.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PaymentDataType(val value: String) {
    @SerialName("period")
    PERIOD("period"),

    @SerialName("direct")
    DIRECT("direct"),

    @SerialName("invoice")
    INVOICE("invoice"),

    @SerialName("none")
    NONE("none")
}
