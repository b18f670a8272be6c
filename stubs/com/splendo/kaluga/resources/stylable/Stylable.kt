// Stands in for Splendo's Kaluga (resources.stylable): background and button styles.
package com.splendo.kaluga.resources.stylable

import android.graphics.Typeface
import com.splendo.kaluga.resources.Color

/**
 * Unlike Kaluga, no gradient fill, stroke or oval shape here.
 */
data class BackgroundStyle(val fillStyle: FillStyle, val shape: Shape = Shape.Rectangle()) {
    sealed class FillStyle {
        data class Solid(val color: Color) : FillStyle()
    }

    sealed class Shape {
        data class Rectangle(val cornerRadius: Float = 0f) : Shape()
    }
}

data class ButtonStateStyle(val textColor: Color, val backgroundColor: Color, val shape: BackgroundStyle.Shape = BackgroundStyle.Shape.Rectangle())

data class ButtonStyle(val font: Typeface, val fontSize: Float, val stateStyle: ButtonStateStyle)
