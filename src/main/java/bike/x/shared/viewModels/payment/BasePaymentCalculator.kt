package bike.x.shared.viewModels.payment

import bike.x.shared.models.data.PaymentData
import java.text.NumberFormat
import java.util.Currency

/**
 * Base of the price calculators: the fees of one bike type and a formatter for their currency.
 */
abstract class BasePaymentCalculator(protected val paymentData: PaymentData, currency: String) {
    val formatter: NumberFormat = NumberFormat.getCurrencyInstance().apply { this.currency = Currency.getInstance(currency) }
}
