package bike.x.shared.models.data

/**
 * value is the string stored in BikeData.status.
 */
enum class BikeStatus(val value: String) {
    AVAILABLE("available"),
    IN_USE("inUse"),
    BROKEN("broken"),
}
