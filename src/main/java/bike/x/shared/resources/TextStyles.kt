/*
 * Supplies the app's text styles as one singleton whose properties each build a TextStyle from a
 * font weight, a size and a color taken from a Colors instance resolved through Koin. Most
 * properties call a private factory function that in turn calls style, while a few construct
 * TextStyle inline. Each lazy value is created on its first read, and the same instance is
 * returned afterwards. Because colors is fetched with get() when the object initializes, Koin must
 * already be started with a Colors definition before anything here is read.
 */
package bike.x.shared.resources

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object TextStyles : KoinComponent {
    /**
     * Fetched once, at object initialization, and every lazy style below reads its color from this
     * single instance.
     */
    private val colors: Colors = get()

    /**
     * The default lazy mode is synchronized, so concurrent first reads from different threads
     * still produce one shared TextStyle.
     */
    val buttonSubtitle: TextStyle by lazy {
        buttonSubtitleStyle()
    }

    val linkButton: TextStyle by lazy {
        linkButtonStyle()
    }

    val linkText: TextStyle by lazy {
        linkTextStyle()
    }

    val textField: TextStyle by lazy {
        textFieldStyle()
    }

    val title: TextStyle by lazy {
        titleStyle()
    }

    val heading: TextStyle by lazy {
        headingStyle()
    }

    val textOnPrimary: TextStyle by lazy {
        textOnPrimaryStyle()
    }

    val textOnBackground2Large: TextStyle by lazy {
        textOnBackground2LargeStyle()
    }

    val textOnBackground2Medium: TextStyle by lazy {
        textOnBackground2MediumStyle()
    }

    val textOnBackground2Small: TextStyle by lazy {
        textOnBackground2SmallStyle()
    }

    val textOnBackground3Large: TextStyle by lazy {
        textOnBackground3LargeStyle()
    }

    val textOnBackground3Medium: TextStyle by lazy {
        textOnBackground3MediumStyle()
    }

    val textOnBackground3Small: TextStyle by lazy {
        textOnBackground3SmallStyle()
    }

    val textOnBackground4Large: TextStyle by lazy {
        textOnBackground4LargeStyle()
    }

    val textOnBackground4Medium: TextStyle by lazy {
        textOnBackground4MediumStyle()
    }

    val textOnBackground4Small: TextStyle by lazy {
        // Built inline rather than through style, so isUnderlined is left to TextStyle's own
        // default. Its weight, size and color follow the 13f Small pattern of the other
        // onBackground groups.
        TextStyle(
            font = FontWeight.REGULAR,
            fontSize = 13f,
            textColor = colors.onBackground4,
        )
    }

    val underLinedTextOnBackground4Large: TextStyle by lazy {
        underLinedTextOnBackground4LargeStyle()
    }

    val underLinedTextOnBackground4Medium: TextStyle by lazy {
        underLinedTextOnBackground4MediumStyle()
    }

    val textOnBackground5Medium: TextStyle by lazy {
        textOnBackground5MediumStyle()
    }

    val textOnUnLockLarge: TextStyle by lazy {
        textOnUnLockLargeStyle()
    }

    val textOnUnLockMedium: TextStyle by lazy {
        textOnUnLockMediumStyle()
    }

    val textOnPauseLarge: TextStyle by lazy {
        textOnPauseLargeStyle()
    }

    val textOnPauseMedium: TextStyle by lazy {
        textOnPauseMediumStyle()
    }

    /**
     * This is the only style here that sets lineHeight, at 18f for a 15f font.
     */
    val textErrorSmall: TextStyle by lazy {
        // The style helper takes no lineHeight, so this has to construct TextStyle directly.
        // textErrorLarge goes through style and keeps the default line height.
        TextStyle(
            font = FontWeight.REGULAR,
            fontSize = 15f,
            textColor = colors.error,
            lineHeight = 18f,
        )
    }

    val textErrorLarge: TextStyle by lazy {
        textErrorLargeStyle()
    }

    val footerText: TextStyle by lazy {
        footerTextStyle()
    }

    val markerTitle: TextStyle by lazy {
        markerTitleStyle()
    }

    /**
     * Same weight, size and color as textOnBackground2Small, yet a separate lazy instance, so
     * changing one does not change the other.
     */
    val reservationRowTitle: TextStyle by lazy {
        TextStyle(
            font = FontWeight.REGULAR,
            fontSize = 13f,
            textColor = colors.onBackground2,
        )
    }

    val reservationRowTopRightTitle: TextStyle by lazy {
        reservationRowTopRightTitleStyle()
    }

    /**
     * Matches textOnBackground3Small and footerText in weight, size and color, and all three are
     * independent instances.
     */
    val reservationRowValue: TextStyle by lazy {
        TextStyle(
            font = FontWeight.REGULAR,
            fontSize = 13f,
            textColor = colors.onBackground3,
        )
    }

    val rowText: TextStyle by lazy {
        rowTextStyle()
    }

    val rowTitle: TextStyle by lazy {
        rowTitleStyle()
    }

    val journeyContentLabel: TextStyle by lazy {
        journeyContentLabelStyle()
    }

    val lockingInstructionTitle: TextStyle by lazy {
        lockingInstructionTitleStyle()
    }

    /**
     * Common builder for the factory functions below. It sets only these four fields, with
     * isUnderlined false unless a caller names it, so lineHeight stays at TextStyle's default.
     */
    private fun style(font: FontWeight, fontSize: Float, textColor: Int, isUnderlined: Boolean = false) =
        TextStyle(font = font, fontSize = fontSize, textColor = textColor, isUnderlined = isUnderlined)

    private fun buttonSubtitleStyle() = style(FontWeight.REGULAR, 13f, colors.onPrimary)
    private fun linkButtonStyle() = style(FontWeight.MEDIUM, 17f, colors.secondary)
    private fun linkTextStyle() = style(FontWeight.REGULAR, 15f, colors.secondary)
    private fun textFieldStyle() = style(FontWeight.REGULAR, 17f, colors.onBackground)
    /**
     * 28f is the largest size in this object; the next largest are lockingInstructionTitle at 24f
     * and heading at 20f.
     */
    private fun titleStyle() = style(FontWeight.BOLD, 28f, colors.onBackground)
    private fun headingStyle() = style(FontWeight.SEMIBOLD, 20f, colors.onBackground)
    private fun textOnPrimaryStyle() = style(FontWeight.MEDIUM, 17f, colors.onPrimary)
    /**
     * Across the onBackground groups, Large is 17f, Medium 15f and Small 13f, with only the color
     * changing between groups.
     */
    private fun textOnBackground2LargeStyle() = style(FontWeight.REGULAR, 17f, colors.onBackground2)
    private fun textOnBackground2MediumStyle() = style(FontWeight.REGULAR, 15f, colors.onBackground2)
    private fun textOnBackground2SmallStyle() = style(FontWeight.REGULAR, 13f, colors.onBackground2)
    private fun textOnBackground3LargeStyle() = style(FontWeight.REGULAR, 17f, colors.onBackground3)
    private fun textOnBackground3MediumStyle() = style(FontWeight.REGULAR, 15f, colors.onBackground3)
    private fun textOnBackground3SmallStyle() = style(FontWeight.REGULAR, 13f, colors.onBackground3)
    private fun textOnBackground4LargeStyle() = style(FontWeight.REGULAR, 17f, colors.onBackground4)
    private fun textOnBackground4MediumStyle() = style(FontWeight.REGULAR, 15f, colors.onBackground4)
    /**
     * Identical to the plain onBackground4 Large and Medium styles except for isUnderlined = true.
     */
    private fun underLinedTextOnBackground4LargeStyle() = style(FontWeight.REGULAR, 17f, colors.onBackground4, isUnderlined = true)
    private fun underLinedTextOnBackground4MediumStyle() = style(FontWeight.REGULAR, 15f, colors.onBackground4, isUnderlined = true)
    private fun textOnBackground5MediumStyle() = style(FontWeight.REGULAR, 15f, colors.onBackground5)
    /**
     * The unlock and pause pairs mirror each other, SEMIBOLD 17f for Large and MEDIUM 15f for
     * Medium, and differ only in color.
     */
    private fun textOnUnLockLargeStyle() = style(FontWeight.SEMIBOLD, 17f, colors.onUnlock)
    private fun textOnUnLockMediumStyle() = style(FontWeight.MEDIUM, 15f, colors.onUnlock)
    private fun textOnPauseLargeStyle() = style(FontWeight.SEMIBOLD, 17f, colors.onPause)
    private fun textOnPauseMediumStyle() = style(FontWeight.MEDIUM, 15f, colors.onPause)
    private fun textErrorLargeStyle() = style(FontWeight.REGULAR, 17f, colors.error)
    private fun footerTextStyle() = style(FontWeight.REGULAR, 13f, colors.onBackground3)
    private fun markerTitleStyle() = style(FontWeight.BOLD, 13f, colors.onPrimary)
    private fun reservationRowTopRightTitleStyle() = style(FontWeight.SEMIBOLD, 13f, colors.onBackground)
    private fun rowTextStyle() = style(FontWeight.REGULAR, 15f, colors.onBackground3)
    private fun rowTitleStyle() = style(FontWeight.MEDIUM, 17f, colors.onBackground)
    /**
     * 11f is the smallest size defined here.
     */
    private fun journeyContentLabelStyle() = style(FontWeight.REGULAR, 11f, colors.onBackground3)
    private fun lockingInstructionTitleStyle() = style(FontWeight.BOLD, 24f, colors.onPrimary)
}
