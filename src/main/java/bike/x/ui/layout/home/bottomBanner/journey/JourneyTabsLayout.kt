/*
 * Draws the journey tab strip. JourneyTabsLayout chooses how tabs are grouped into columns and how
 * wide each column is. Each JourneyTab collects its view model's subjects as state to pick its
 * icon, colours, corner shape and separator lines. A tap reports the tab's type through
 * onSelected.
 */
package bike.x.ui.layout.home.bottomBanner.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import bike.x.shared.models.ButtonWidth
import bike.x.shared.models.TabColumn
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.journey.JourneyTabViewModel
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.toComposeRoundedCornerShape
import bike.x.ui.common.view.KalugaImageIcon
import bike.x.ui.common.view.XBText

/**
 * One tab per journey (and the add tab), in columns of one tab, or of two once there are more
 * tabs than maxFlexibleTabsPerRow + 1 fit on a row.
 */
@Composable
fun JourneyTabsLayout(tabs: List<JourneyTabViewModel>, tabColumns: List<TabColumn>, maxFlexibleTabsPerRow: Int) {
    // With maxFlexibleTabsPerRow = 3, four tabs are each put in their own column. Five tabs switch
    // to the caller-supplied tabColumns.
    val columns = if (tabs.size <= maxFlexibleTabsPerRow + 1) tabs.map { TabColumn(listOf(it)) } else tabColumns
    // The Row fills the width that the weighted columns share.
    Row(Modifier.fillMaxWidth()) {
        // A column is 64dp wide when all its tabs are FIXED; otherwise it takes an equal share of
        // the remaining width through weight 1. A column with no tabs passes all and gets 64dp.
        columns.forEach { column ->
            val width = if (column.tabs.all { it.buttonWidth == ButtonWidth.FIXED }) Modifier.width(64.dp) else Modifier.weight(1f)
            // Tabs within a column are stacked top to bottom.
            Column(width) { column.tabs.forEach { JourneyTab(it) } }
        }
    }
}

@Composable
private fun JourneyTab(tab: JourneyTabViewModel) {
    // Each collected subject recomposes the tab when its value changes.
    val icon by tab.icon.stateFlow.collectAsState()
    val iconColor by tab.iconColor.stateFlow.collectAsState()
    val isSelected by tab.isSelected.stateFlow.collectAsState()
    val isHorizontalSeparatorVisible by tab.isHorizontalSeparatorVisible.stateFlow.collectAsState()
    val isVerticalSeparatorVisible by tab.isVerticalSeparatorVisible.stateFlow.collectAsState()
    val backgroundRoundedCorners by tab.backgroundRoundedCorners.stateFlow.collectAsState()
    // All the tab's colours come from the current app theme.
    val colors = LocalAppColors.current
    val separatorColor = colors.separatorColor.composeThemedColor()
    val radius = LayoutConstants.cornerRadiusMedium.dp
    // A selected tab uses the surface colour and its fixed roundedCorners. An unselected tab uses
    // the background colour and the corners from the backgroundRoundedCorners flow. Background and
    // separators are applied before the padding, so they cover the whole padded tab.
    Row(
        Modifier.fillMaxWidth()
            .background(
                if (isSelected) colors.surfaceColor.composeThemedColor() else colors.backgroundColor.composeThemedColor(),
                (if (isSelected) tab.roundedCorners else backgroundRoundedCorners).toComposeRoundedCornerShape(radius),
            )
            .drawBehind {
                // The vertical separator runs down the right edge, at x = width.
                if (isVerticalSeparatorVisible) drawLine(separatorColor, Offset(size.width, 0f), Offset(size.width, size.height))
                // The horizontal separator runs along the bottom edge, at y = height.
                if (isHorizontalSeparatorVisible) drawLine(separatorColor, Offset(0f, size.height), Offset(size.width, size.height))
            }
            .clickable { tab.onSelected(tab.type) }
            .padding(LayoutConstants.paddingSmall.dp),
        Arrangement.spacedBy(LayoutConstants.paddingSmall.dp, Alignment.CenterHorizontally),
        Alignment.CenterVertically,
    ) {
        // size with a single value makes the icon a square of the medium icon width, tinted with
        // the collected ARGB colour.
        KalugaImageIcon(Modifier.size(LayoutConstants.iconSizeMedium.width.dp), icon, Color(iconColor))
        // A tab with null text shows only its icon, centred by the arrangement.
        tab.text?.let { XBText(it, style = TextStyles.journeyContentLabel) }
    }
}
