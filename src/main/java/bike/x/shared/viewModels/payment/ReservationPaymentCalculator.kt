/*
 * Turns a reservation's PaymentData into display texts for the start period, the per-unit price
 * and the day cap, with prices formatted by the inherited formatter. Durations arrive in seconds
 * and are converted to whole minutes and hours. The day length is the number of billing units
 * needed to reach the day fee, converted to minutes using the unit interval. A unit interval
 * outside the supported set throws during construction.
 */
package bike.x.shared.viewModels.payment

import bike.x.shared.models.Plurals
import bike.x.shared.models.Strings
import bike.x.shared.models.TimeConstants
import bike.x.shared.models.data.PaymentData

import kotlin.math.floor

class ReservationPaymentCalculator(paymentData: PaymentData, currency: String) : BasePaymentCalculator(paymentData, currency) {
    /**
     * Fractional minutes are dropped, so 150 s becomes 2 minutes.
     */
    private val startMinutes: Int = floor(paymentData.startInterval / TimeConstants.MINUTE.seconds.toDouble()).toInt()
    /**
     * Minutes are divided by HOUR.minutes to get whole hours, so a 5400 s start gives 90 minutes
     * and 1 hour.
     */
    private val startHours: Int = floor(startMinutes / TimeConstants.HOUR.minutes.toDouble()).toInt()
    // Number of billing units until the day fee is reached
    private val units: Int = floor((paymentData.dayFee - paymentData.startFee) / paymentData.unitFee + paymentData.startInterval / paymentData.unitInterval).toInt()
    /**
     * Units count the paid units until the day fee, plus the units covered by the start interval.
     * For example, with dayFee 10, startFee 1, unitFee 1, startInterval 1800 and unitInterval
     * 1800, that is 9 + 1 = 10 units, which at a half-hour interval gives 10 × 30 = 300 minutes. A
     * one-minute interval needs no conversion.
     */
    private val minutes = if (paymentData.unitInterval != TimeConstants.MINUTE.seconds) {
        units * when (paymentData.unitInterval) {
            TimeConstants.HOUR.seconds -> TimeConstants.HOUR.minutes
            TimeConstants.HALF_HOUR.seconds -> TimeConstants.HALF_HOUR.minutes
            TimeConstants.HALF_DAY.seconds -> TimeConstants.HALF_DAY.minutes
            TimeConstants.DAY.seconds -> TimeConstants.DAY.minutes
            else -> throw Exception("Unsupported unit interval ${paymentData.unitInterval}")
        }
    } else {
        units
    }
    /**
     * 300 minutes gives 5 hours, and 90 minutes floors to 1.
     */
    private val hours: Int = floor(minutes / TimeConstants.HOUR.minutes.toDouble()).toInt()

    /**
     * Hours are shown only for a whole number of hours of at least one: 120 minutes shows as 2
     * hours, while 90 or 30 minutes stay in minutes.
     */
    val startText = if (startHours >= 1 && startMinutes % TimeConstants.HOUR.minutes == 0) {
        Plurals.paymentSetupStartHoursText(startHours)
    } else {
        Plurals.paymentSetupStartMinutesText(startMinutes)
    }
    val startPriceText: String = formatter.format(paymentData.startFee)

    val intervalText: String = when (paymentData.unitInterval) {
        TimeConstants.MINUTE.seconds -> Strings.paymentSetupMinuteText
        TimeConstants.HOUR.seconds -> Strings.paymentSetupHourText
        TimeConstants.HALF_HOUR.seconds -> Strings.paymentSetupHalfHourText
        TimeConstants.HALF_DAY.seconds -> Strings.paymentSetupHalfDayText
        TimeConstants.DAY.seconds -> Strings.paymentSetupDayText
        else -> throw Exception("Unsupported unit interval ${paymentData.unitInterval}")
    }
    val intervalPriceText: String = formatter.format(paymentData.unitFee)

    /**
     * Applies the same whole-hour rule to the day length: 300 minutes shows as 5 hours, and 90
     * minutes stays as minutes.
     */
    val dayText = if (hours >= 1 && minutes % TimeConstants.HOUR.minutes == 0) {
        Plurals.paymentSetupDayHoursText(hours)
    } else {
        Plurals.paymentSetupDayMinutesText(minutes)
    }
    val dayPriceText: String = formatter.format(paymentData.dayFee)
}
