/*
 * Describes the states of a parking-spot action button. Two variants take their title, enabled
 * flag and click handler from the caller. Three are disabled, with a fixed title and a handler
 * that does nothing. One is always clickable and leads to directions.
 */
package bike.x.shared.models.view

import bike.x.shared.models.Strings
import com.splendo.kaluga.resources.Image

sealed class ParkingSpotButton(
    open val clickable: Boolean,
    open val titleText: String,
    open val onClick: () -> Unit
) {

    data class SelectBikeButton(
        override val clickable: Boolean,
        override val titleText: String,
        override val onClick: () -> Unit,
        val icon: Image?,
        val titleColor: Int,
        val backgroundColor: Int
    ) : ParkingSpotButton(clickable, titleText, onClick)

    data class ReserveBikeButton(
        override val clickable: Boolean,
        override val titleText: String,
        override val onClick: () -> Unit,
        val subtitleText: String?
    ) : ParkingSpotButton(clickable, titleText, onClick)

    /**
     * This is a plain class, not a data class, so two instances compare equal only if they are the
     * same object.
     */
    class PleaseWaitButton : ParkingSpotButton(
        clickable = false,
        onClick = {},
        titleText = Strings.buttonPleaseWait
    )

    class MaxBookingsReachedButton : ParkingSpotButton(
        clickable = false,
        onClick = {},
        titleText = "MAX BOOKINGS REACHED"
    )

    class ExpiredBookingButton : ParkingSpotButton(
        clickable = false,
        onClick = {},
        titleText = "BOOKING EXPIRED"
    )

    /**
     * The title and clickable flag are fixed, so only the click handler comes from the caller.
     */
    data class ShowDirectionsButton(
        override val onClick: () -> Unit
    ) : ParkingSpotButton(true, "SHOW DIRECTIONS TO PARKING SPOT", onClick)
}
