package bike.x.shared.models.map

/**
 * The visible extent of the map, given as its zoom level.
 */
data class MapSpan(val zoom: Double)
