/*
 * Provides a composable lambda that renders nothing when invoked.
 */
package bike.x.ui.layout.home.topBanner.activityRow

import androidx.compose.runtime.Composable

internal val bookingItemLambda: @Composable () -> Unit = {}
