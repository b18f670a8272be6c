/*
 * A palette implementation must supply every colour except black and white, whose getters return
 * fixed opaque ARGB values.
 */
package bike.x.shared.resources

/**
 * The app's palette as ARGB Ints. Black and white are the same in every palette.
 */
interface Colors {
    val background: Int
    val error: Int
    val onBackground: Int
    val onBackground2: Int
    val onBackground3: Int
    val onBackground4: Int
    val onBackground5: Int
    val onError: Int
    val onPause: Int
    val onPrimary: Int
    val onPrimary2: Int
    val onSecondary: Int
    val onSurface: Int
    val onUnlock: Int
    val overlay: Int
    val pause: Int
    val primary: Int
    val primaryVariant: Int
    val secondary: Int
    val secondaryVariant: Int
    val separator: Int
    val shadowDark: Int
    val shadowLight: Int
    val surface: Int
    val unlock: Int
    val transparent: Int
    /**
     * 0xFF000000 is a Long above Int.MAX_VALUE, and toInt keeps its bit pattern, giving the
     * negative Int -16777216.
     */
    val black: Int get() = 0xFF000000.toInt()
    val white: Int get() = 0xFFFFFFFF.toInt()
}
