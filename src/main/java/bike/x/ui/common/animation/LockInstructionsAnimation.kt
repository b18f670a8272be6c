/*
 * Draws the lock-instruction drawable for the given resource id as a 160 dp icon tinted with the
 * given colour.
 */
package bike.x.ui.common.animation

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import bike.x.ui.common.view.DrawablePainter

/**
 * Shows the lock animation drawable whose resource id is state, in animationColor.
 */
@Composable
fun LockInstructionsAnimation(state: Int, animationColor: Int) {
    val context = LocalContext.current
    // The painter is remembered per resource id, so the drawable is loaded once per id. If
    // getDrawable returns null, the composable returns and draws nothing.
    val painter = remember(state) { context.getDrawable(state)?.let { DrawablePainter(it) } } ?: return
    Icon(painter, contentDescription = null, modifier = Modifier.size(160.dp), tint = Color(animationColor))
}
