/*
 * Bridges kaluga Image resources into Compose by wrapping their Android drawables in a Painter. On
 * top of that painter it builds a plain image, a tintable icon and a layered illustration, each
 * drawing whatever kind of drawable it is given.
 */
package bike.x.ui.common.view

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.splendo.kaluga.resources.Image
import kotlin.math.roundToInt

/**
 * Draws an Android drawable, whatever its kind, at the size it is given.
 */
internal class DrawablePainter(private val drawable: Drawable) : Painter() {
    /**
     * Drawables without an intrinsic size, such as colour drawables that report -1, give
     * Unspecified, so layout takes the size from the modifier instead.
     */
    override val intrinsicSize: Size
        get() = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            Size(drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        } else Size.Unspecified

    override fun DrawScope.onDraw() = drawIntoCanvas {
        // The bounds are set on every draw because the painter's draw size can change between
        // frames, and the drawable always paints into its bounds.
        drawable.setBounds(0, 0, size.width.roundToInt(), size.height.roundToInt())
        drawable.draw(it.nativeCanvas)
    }
}

/**
 * Remembered per image, so a new painter is built only when the Image itself changes.
 */
@Composable
internal fun Image.painter(): Painter = remember(this) { DrawablePainter(drawable) }

@Composable
fun KalugaImage(modifier: Modifier = Modifier, image: Image?) {
    // A null image draws nothing. Fit scales the drawable to the modifier's size while keeping its
    // aspect ratio.
    image?.let { Image(it.painter(), contentDescription = null, modifier = modifier, contentScale = ContentScale.Fit) }
}

/**
 * A null tint becomes Unspecified, which leaves the drawable's own colours untouched.
 */
@Composable
fun KalugaImageIcon(modifier: Modifier = Modifier, image: Image, tint: Color? = null) =
    Icon(image.painter(), contentDescription = null, modifier = modifier, tint = tint ?: Color.Unspecified)

/**
 * The layers of an illustration, drawn over each other in list order.
 */
@Composable
fun OnboardingImage(imageLayers: List<Image>, modifier: Modifier = Modifier) = Box(modifier.size(160.dp)) {
    // Every layer fills the 160 dp box, and later layers are drawn on top of earlier ones.
    imageLayers.forEach { KalugaImage(Modifier.fillMaxSize(), it) }
}
