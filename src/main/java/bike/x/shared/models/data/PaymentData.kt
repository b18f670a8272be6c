/*
 * Holds serializable fee settings, meaning start, unit and day fees with their intervals, plus the
 * payment type.
 */
package bike.x.shared.models.data

import kotlinx.serialization.Serializable

@Serializable
data class PaymentData(
    val dayFee: Double,
    val payment: PaymentDataType,
    val resetDayFee: Boolean,
    val startFee: Double,
    val startInterval: Int,
    val unitFee: Double,
    val unitInterval: Int
)
