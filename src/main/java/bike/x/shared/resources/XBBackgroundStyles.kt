/*
 * Defines shared background styles: four fixed solid fills taken from the injected Colors, and a
 * factory for solid fills with rounded corners.
 */
package bike.x.shared.resources

import com.splendo.kaluga.resources.Color
import com.splendo.kaluga.resources.stylable.BackgroundStyle
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object XBBackgroundStyles : KoinComponent {
    /**
     * Although injected lazily, this is read as soon as the object initializes because the four
     * vals below are built eagerly, so Koin must be running before first access.
     */
    private val colors: Colors by inject()

    val defaultBackground = BackgroundStyle(
        fillStyle = BackgroundStyle.FillStyle.Solid(colors.background),
    )

    val surface = BackgroundStyle(
        fillStyle = BackgroundStyle.FillStyle.Solid(colors.surface),
    )

    val clear = BackgroundStyle(
        fillStyle = BackgroundStyle.FillStyle.Solid(colors.transparent),
    )

    val onBackground4 = BackgroundStyle(
        fillStyle = BackgroundStyle.FillStyle.Solid(colors.onBackground4),
    )

    /**
     * Returns a new style on each call, and radius sets the rectangle's corner.
     */
    fun solidWithRadius(
        color: Color,
        radius: Float,
    ) = BackgroundStyle(
        fillStyle = BackgroundStyle.FillStyle.Solid(color),
        shape = BackgroundStyle.Shape.Rectangle(radius),
    )
}
