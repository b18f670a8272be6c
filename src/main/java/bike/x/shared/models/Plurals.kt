package bike.x.shared.models

import com.splendo.kaluga.resources.quantity

/**
 * Texts that depend on a count: each looks up the Android plural resource of its key (the name in
 * snake_case) for that count, with the count filled in.
 */
object Plurals {
    fun activityBannerActiveReservations(count: Int): String = "activity_banner_active_reservations".quantity(count)
    fun bookingReturnYourBikeLabel(count: Int): String = "booking_return_your_bike_label".quantity(count)
    fun paymentSetupDayHoursText(count: Int): String = "payment_setup_day_hours_text".quantity(count)
    fun paymentSetupDayMinutesText(count: Int): String = "payment_setup_day_minutes_text".quantity(count)
    fun paymentSetupStartHoursText(count: Int): String = "payment_setup_start_hours_text".quantity(count)
    fun paymentSetupStartMinutesText(count: Int): String = "payment_setup_start_minutes_text".quantity(count)
}
