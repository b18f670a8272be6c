/*
 * Supplies the app's color palette as light and dark pairs: most are fixed hex strings, while the
 * primary family is looked up by key from the injected TargetColors. Each pair becomes a
 * ThemedColorProvider through themeColor. The Int overrides at the bottom read that provider's
 * color on every access instead of storing it.
 */
package bike.x.shared.resources

import bike.x.shared.util.TargetColors
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class AppColors : BaseColors(), KoinComponent {

    /**
     * Fetched from Koin when AppColors is constructed, so TargetColors must be registered first.
     * It is declared above the color properties because Kotlin runs initializers top to bottom,
     * and targetColor needs it set by then.
     */
    private val targetColors: TargetColors = get()
    /**
     * The !! turns a missing key into a NullPointerException during construction, so every key
     * passed to targetColor must be defined for the current target.
     */
    private fun targetColorString(key: String) = targetColors.targetColorString(key)!!

    /**
     * Passes the light key's value first and the dark key's second. The fixed colors below use the
     * same order, e.g. backgroundColor is #EFF1F4 for light and #17181A for dark.
     */
    private fun targetColor(lightThemeKey: String, darkThemeKey: String): ThemedColorProvider =
        themeColor(
            targetColorString(lightThemeKey),
            targetColorString(darkThemeKey)
        )


    val backgroundColor = themeColor("#EFF1F4", "#17181A")
    val errorColor = themeColor("#CC0000", "#B31212")
    val onBackgroundColor = themeColor("#323232", "#E1E3E6")
    val onBackground2Color = themeColor("#494949", "#AFB0B3")
    val onBackground3Color = themeColor("#7F7F7F", "#898A8C")
    val onBackground4Color = themeColor("#C2C2C2", "#646566")
    val onBackground5Color = themeColor("#3C3C43", "#3C3C43")
    val onErrorColor = themeColor("#E1E3E6", "#E1E3E6")
    val onPauseColor = themeColor("#E1E3E6", "#E1E3E6")
    /**
     * Resolved by key at construction, e.g. onPrimary reads the strings stored under onPrimary and
     * onPrimaryDark.
     */
    val onPrimaryColor = targetColor("onPrimary", "onPrimaryDark")
    val onPrimary2Color = targetColor("onPrimary2", "onPrimary2Dark")
    val onSecondaryColor = themeColor("#EFF1F4", "#EFF1F4")
    val onSurfaceColor = themeColor("#323232", "#E1E3E6")
    val onUnlockColor = themeColor("#EFF1F4", "#EFF1F4")
    val overlayColor = themeColor("#B3323232", "#B3323232")
    val pauseColor = themeColor("#EE9758", "#D49363")
    val primaryColor = targetColor("primary", "primaryDark")
    val primaryVariantColor = targetColor("primaryVariant", "primaryVariantDark")
    val secondaryColor = themeColor("#3E8FB7", "#46819E")
    val secondaryVariantColor = themeColor("#366F8C", "#3B6378")
    val separatorColor = themeColor("#979797", "#979797")
    val shadowDarkColor = themeColor("#33000000", "#66000000")
    val shadowLightColor = themeColor("#26000000", "#40000000")
    val surfaceColor = themeColor("#FFFFFF", "#1E2124")
    val unlockColor = themeColor("#509653", "#4F7D51")
    val transparentColor = themeColor("#00000000", "#00000000")

    /**
     * These are getters, not stored values: each read asks the provider again, so callers get
     * whatever color the provider reports at that moment.
     */
    override val background: Int get() = backgroundColor.color
    override val error: Int get() = errorColor.color
    override val onBackground: Int get() = onBackgroundColor.color
    override val onBackground2: Int get() = onBackground2Color.color
    override val onBackground3: Int get() = onBackground3Color.color
    override val onBackground4: Int get() = onBackground4Color.color
    override val onBackground5: Int get() = onBackground5Color.color
    override val onError: Int get() = onErrorColor.color
    override val onPause: Int get() = onPauseColor.color
    override val onPrimary: Int get() = onPrimaryColor.color
    override val onPrimary2: Int get() = onPrimary2Color.color
    override val onSecondary: Int get() = onSecondaryColor.color
    override val onSurface: Int get() = onSurfaceColor.color
    override val onUnlock: Int get() = onUnlockColor.color
    override val overlay: Int get() = overlayColor.color
    override val pause: Int get() = pauseColor.color
    override val primary: Int get() = primaryColor.color
    override val primaryVariant: Int get() = primaryVariantColor.color
    override val secondary: Int get() = secondaryColor.color
    override val secondaryVariant: Int get() = secondaryVariantColor.color
    override val separator: Int get() = separatorColor.color
    override val shadowDark: Int get() = shadowDarkColor.color
    override val shadowLight: Int get() = shadowLightColor.color
    override val surface: Int get() = surfaceColor.color
    override val unlock: Int get() = unlockColor.color
    override val transparent: Int get() = transparentColor.color

}
