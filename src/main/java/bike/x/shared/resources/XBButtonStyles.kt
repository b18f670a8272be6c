/*
 * Builds button styles that share the default font, a 17f size and one rounded-rectangle shape,
 * with text and background colors supplied by the caller.
 */
package bike.x.shared.resources

import com.splendo.kaluga.resources.Color
import com.splendo.kaluga.resources.defaultFont
import com.splendo.kaluga.resources.stylable.BackgroundStyle
import com.splendo.kaluga.resources.stylable.ButtonStateStyle
import com.splendo.kaluga.resources.stylable.ButtonStyle
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object XBButtonStyles : KoinComponent {
    private val colors: Colors by inject()

    /**
     * A single instance shared by every style that both functions return.
     */
    val defaultButtonShape = BackgroundStyle.Shape.Rectangle(cornerRadius = LayoutConstants.cornerRadiusMedium)

    fun filled(
        textColor: Color,
        backgroundColor: Color,
    ) = ButtonStyle(
        font = defaultFont,
        fontSize = 17f,
        stateStyle =
        ButtonStateStyle(
            textColor = textColor,
            backgroundColor = backgroundColor,
            shape = defaultButtonShape,
        ),
    )

    /**
     * Its body is identical to filled, so a disabled look comes only from the colors the caller
     * passes in.
     */
    fun filledDisabled(
        textColor: Color,
        backgroundColor: Color,
    ) = ButtonStyle(
        font = defaultFont,
        fontSize = 17f,
        stateStyle =
        ButtonStateStyle(
            textColor = textColor,
            backgroundColor = backgroundColor,
            shape = defaultButtonShape,
        ),
    )
}
