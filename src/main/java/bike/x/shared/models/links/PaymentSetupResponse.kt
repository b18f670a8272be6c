package bike.x.shared.models.links

import kotlinx.serialization.Serializable

/**
 * Decoded from the link the payment page returns to; its content is only logged.
 */
@Serializable
data class PaymentSetupResponse(val paymentInfoSuccess: String? = null)
