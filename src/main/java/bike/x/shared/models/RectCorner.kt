/*
 * Names one rectangle corner, or ALL_CORNERS for all four at once.
 */
package bike.x.shared.models

enum class RectCorner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    ALL_CORNERS
}
