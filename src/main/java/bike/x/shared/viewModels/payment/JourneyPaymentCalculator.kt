package bike.x.shared.viewModels.payment

import bike.x.shared.models.TimeConstants
import bike.x.shared.models.data.PaymentData
import kotlin.math.ceil
import kotlin.math.min

/**
 * The price of a ride from its duration: the start fee covers the start interval, every started
 * unit interval after it costs the unit fee, and each day costs at most the day fee.
 */
class JourneyPaymentCalculator(bikePaymentConfiguration: PaymentData, currency: String) :
    BasePaymentCalculator(bikePaymentConfiguration, currency) {

    fun priceForInterval(milliseconds: Long): Double {
        val seconds = milliseconds / 1000
        val days = seconds / TimeConstants.DAY.seconds
        val rest = seconds % TimeConstants.DAY.seconds
        val units = if (rest <= paymentData.startInterval) 0.0 else ceil((rest - paymentData.startInterval).toDouble() / paymentData.unitInterval)
        return days * paymentData.dayFee + min(paymentData.startFee + units * paymentData.unitFee, paymentData.dayFee)
    }

    fun priceForIntervalText(milliseconds: Long): String = formatter.format(priceForInterval(milliseconds))
}
