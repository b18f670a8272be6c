/*
 * Provides the two rounded Material cards used across screens, both defaulting to the themed
 * surface colour from LocalAppColors. One is elevated by 4 dp with the large corner radius and
 * lays its content out as a column. The other is flat, uses the medium radius by default, and can
 * be made clickable as a whole.
 */
package bike.x.ui.common.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor

/**
 * Rounds all four corners with the same radius. Both cards below build their default shapes with
 * it.
 */
fun roundedCornerShape(size: Dp): Shape = RoundedCornerShape(size)

/**
 * An elevated card on the surface colour; its content is laid out as a column.
 */
@Composable
fun RoundedCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) = Card(
    modifier = modifier,
    shape = roundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
    backgroundColor = LocalAppColors.current.surfaceColor.composeThemedColor(),
    elevation = 4.dp,
) { Column(content = content) }

/**
 * A flat card; with onClick the whole card is tappable.
 */
@Composable
fun NonElevatedRoundedCard(
    modifier: Modifier = Modifier,
    backgroundColor: Color = LocalAppColors.current.surfaceColor.composeThemedColor(),
    shape: Shape = roundedCornerShape(LayoutConstants.cornerRadiusMedium.dp),
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) = Card(
    modifier = onClick?.let { modifier.clickable(onClick = it) } ?: modifier,
    shape = shape,
    backgroundColor = backgroundColor,
    elevation = 0.dp,
    content = content,
)
