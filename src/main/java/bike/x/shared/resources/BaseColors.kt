package bike.x.shared.resources

abstract class BaseColors : Colors {
    /**
     * Takes "#RRGGBB" or "#AARRGGBB" for the light and the dark theme.
     */
    fun themeColor(light: String, dark: String): ThemedColorProvider =
        ThemedColorProvider(android.graphics.Color.parseColor(light), android.graphics.Color.parseColor(dark))
}
