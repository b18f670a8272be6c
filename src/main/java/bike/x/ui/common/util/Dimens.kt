/*
 * Exposes two shared layout paddings as dp values for Compose code.
 */
package bike.x.ui.common.util

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants

object Dimens {
    fun extraMedium(): Dp = LayoutConstants.paddingMediumLarge.dp
    fun big(): Dp = LayoutConstants.paddingLarge.dp
}
