/*
 * Horizontal text alignment for TextStyle, with no platform type.
 */
package bike.x.shared.resources

enum class TextAlign {
    START,
    CENTER,
    END
}
