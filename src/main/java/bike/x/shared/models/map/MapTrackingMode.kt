package bike.x.shared.models.map

/**
 * How the map follows the user's position.
 */
enum class MapTrackingMode {
    None,
}
