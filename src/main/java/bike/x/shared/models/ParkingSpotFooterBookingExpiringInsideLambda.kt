/*
 * A singleton no-argument function that returns the localized footer text for a booking expiring
 * inside, fetched on each call.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized

internal object ParkingSpotFooterBookingExpiringInsideLambda : () -> String {
    override operator fun invoke(): String = "parking_spot_footer_booking_expiring_inside".localized()
}
