/*
 * Shows a horizontal strip of journey info items from an observable list, each item as a weighted
 * column holding a primary and a secondary line of text. JourneyDetailLayout collects the
 * observable's state and calls JourneyInfoColumn for each item inside the Row, whose scope
 * provides Modifier.weight.
 */
package bike.x.ui.layout.home.bottomBanner.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.view.InfoItem
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.view.XBText
import com.splendo.kaluga.architecture.observable.InitializedObservable

@Composable
fun JourneyDetailLayout(items: InitializedObservable<List<InfoItem>>, modifier: Modifier) {
    // Reading the value of this state in the loop makes the row recompose whenever the list
    // changes.
    val itemsState = items.stateFlow.collectAsState()
    Row(
        modifier = modifier
            .padding(
                horizontal = LayoutConstants.paddingMedium.dp,
                vertical = LayoutConstants.paddingMediumLarge.dp
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty list leaves only the padded, empty row.
        for (item in itemsState.value) {
            JourneyInfoColumn(item)
        }
    }
}

@Composable
fun RowScope.JourneyInfoColumn(item: InfoItem) = with(item) {
    // Each item's weight sets its share of the row width: weights 1 and 2 give one third and two
    // thirds. Compose requires the weight to be positive.
    Column(
        modifier = Modifier.weight(weight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Wrapping the content keeps both texts at their natural size, starting at the cell's
        // leading edge.
        Column(
            modifier = Modifier.wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            XBText(
                text = primaryText,
                style = primaryTextStyle,
                maxLines = 1
            )
            XBText(
                text = secondaryText,
                style = secondaryTextStyle,
                maxLines = 1
            )
        }
    }
}
