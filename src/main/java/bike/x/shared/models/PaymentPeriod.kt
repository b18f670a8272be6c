/*
 * Payment periods serialize as "none" or "monthly", and each carries a localized label that is
 * computed once, when the enum is initialized.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PaymentPeriod(val period: String) {
    @SerialName("none") NONE(Strings.subscriptionPaymentNoFee.localized()),
    @SerialName("monthly") MONTHLY(Strings.subscriptionPaymentMonthly.localized())
}
