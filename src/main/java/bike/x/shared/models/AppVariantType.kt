/*
 * Classifies app variants; getMaxJourneysAndReservations branches on REGULAR and HYBRID.
 */
package bike.x.shared.models

enum class AppVariantType {
    REGULAR,
    SUBSCRIPTION,
    TOMP,
    HYBRID,
    BOOKING,
}
