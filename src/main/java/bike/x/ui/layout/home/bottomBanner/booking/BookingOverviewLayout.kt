/*
 * Renders a booking summary card for the home screen's bottom banner. BookingOverviewLayout
 * creates a BookingOverviewViewModel, wraps it in ViewModelComposable and reads the from, to, item
 * and footer values by collecting their state flows, so each new emission recomposes the card.
 * BookingContentLayout stacks a heading, the two time lines and a spaced list of items.
 * BookingItem chooses a row layout for each item subtype. Every row begins with the same
 * BikeTypeLabel and sits on a themed, rounded background.
 */
package bike.x.ui.layout.home.bottomBanner.booking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.booking.BookingOverviewViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.KalugaImage
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.common.view.XBHeadingText
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.roundedCornerShape
import bike.x.ui.layout.home.bottomBanner.parkingSpot.BottomLabel

import com.splendo.kaluga.resources.Image

@Composable
fun BookingOverviewLayout(modifier: Modifier) {
    // remember keeps one view model across recompositions; without it every recomposition would
    // construct a fresh instance.
    val model: BookingOverviewViewModel = remember { BookingOverviewViewModel() }

    ViewModelComposable(model, false) {
        RoundedCard(modifier.fillMaxWidth()) {
            Column {
                NonElevatedRoundedCard(
                    Modifier.fillMaxWidth()
                        .padding(LayoutConstants.paddingSmall.dp)
                ) {
                    // The title is passed as a plain value, while the from, to and item lists are
                    // observed through collectAsState, so only those three drive recomposition of
                    // this content.
                    BookingContentLayout(
                        title = it.titleText,
                        bookingFrom = it.fromText.stateFlow.collectAsState().value,
                        bookingTo = it.toText.stateFlow.collectAsState().value,
                        bookingItems = it.bookingItems.stateFlow.collectAsState().value
                    )
                }

                // The footer is collected the same way and shown below the inner card, outside its
                // padding.
                BottomLabel(it.footerText.stateFlow.collectAsState().value)
            }
        }
    }
}

@Composable
fun BookingContentLayout(
    title: String,
    bookingFrom: String,
    bookingTo: String,
    bookingItems: List<BookingOverviewViewModel.BookingItem>
) {
    // The two padding calls stack: large on top, medium at the bottom, then large on both
    // horizontal sides.
    Column(
        modifier = Modifier
            .padding(top = LayoutConstants.paddingLarge.dp, bottom = LayoutConstants.paddingMedium.dp)
            .padding(horizontal = LayoutConstants.paddingLarge.dp)
    ) {
        XBHeadingText(title)

        XBText(
            text = bookingFrom,
            modifier = Modifier.padding(top = LayoutConstants.paddingMediumLarge.dp),
            style = TextStyles.textOnBackground3Medium
        )

        XBText(
            text = bookingTo,
            style = TextStyles.textOnBackground3Medium
        )

        // spacedBy inserts paddingSmall only between items, not before the first or after the
        // last. An empty list still leaves this column's large top padding.
        Column(
            modifier = Modifier.padding(top = LayoutConstants.paddingLarge.dp),
            verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp)
        ) {
            bookingItems.forEach {
                BookingItem(it)
            }
        }
    }
}

@Composable
private fun BookingItem(item: BookingOverviewViewModel.BookingItem) {
    val colors = LocalAppColors.current

    // A Box is used so the Booked and Expired rows can place a second element at the right edge of
    // the same row through BoxScope.align, while the label stays at the start.
    Box(
        modifier = Modifier
            .background(
                composeThemedColor(colors.backgroundColor),
                roundedCornerShape(LayoutConstants.cornerRadiusSmall.dp)
            )
            .fillMaxWidth()
    ) {
        // Overdue items reuse the Expired row layout. Available items show only the label. For
        // example, an Overdue item with primary and secondary text renders exactly like an Expired
        // one with the same texts and styles.
        when (item) {
            is BookingOverviewViewModel.BookingItem.Available ->
                AvailableItem(item.primaryText, item.primaryTextStyle)
            is BookingOverviewViewModel.BookingItem.Booked ->
                BookedItem(
                    type = item.primaryText,
                    primaryTextStyle = item.primaryTextStyle,
                    icon = item.icon
                )
            is BookingOverviewViewModel.BookingItem.Expired ->
                ExpiredItem(
                    primaryText = item.primaryText,
                    primaryTextStyle = item.primaryTextStyle,
                    secondaryText = item.secondaryText,
                    secondaryTextStyle = item.secondaryTextStyle
                )
            is BookingOverviewViewModel.BookingItem.Overdue ->
                ExpiredItem(
                    primaryText = item.primaryText,
                    primaryTextStyle = item.primaryTextStyle,
                    secondaryText = item.secondaryText,
                    secondaryTextStyle = item.secondaryTextStyle
                )
        }
    }
}

@Composable
private fun AvailableItem(
    type: String,
    primaryTextStyle: TextStyle
) {
    BikeTypeLabel(type, primaryTextStyle)
}

/**
 * It is declared on BoxScope so the icon can call align inside the row's Box.
 */
@Composable
private fun BoxScope.BookedItem(
    type: String,
    primaryTextStyle: TextStyle,
    icon: Image
) {
    BikeTypeLabel(type, primaryTextStyle)

    val colors = LocalAppColors.current

    // Modifier order matters here. The end padding is applied outside, then a square sized from
    // iconSizeMedium's width is aligned to the end, the circle background fills that square, and
    // the final padding insets the image by paddingSmall inside the circle.
    KalugaImage(
        modifier = Modifier.padding(end = LayoutConstants.paddingSmall.dp)
            .size(LayoutConstants.iconSizeMedium.width.dp)
            .align(Alignment.CenterEnd)
            .background(
                composeThemedColor(colors.primaryColor),
                CircleShape
            )
            .padding(LayoutConstants.paddingSmall.dp),
        image = icon
    )
}

@Composable
private fun BoxScope.ExpiredItem(
    primaryText: String,
    primaryTextStyle: TextStyle,
    secondaryText: String,
    secondaryTextStyle: TextStyle
) {
    BikeTypeLabel(primaryText, primaryTextStyle)
    // The secondary text is pinned to the row's right edge with medium end padding, mirroring the
    // label's medium start padding.
    XBText(
        text = secondaryText,
        modifier = Modifier.align(Alignment.CenterEnd).padding(end = LayoutConstants.paddingMedium.dp),
        style = secondaryTextStyle
    )
}

@Composable
private fun BikeTypeLabel(
    text: String,
    primaryTextStyle: TextStyle
) {
    // The vertical paddingSmall here adds to the label's height, which sets the row height unless
    // the icon is taller.
    XBText(
        text = text,
        modifier = Modifier.padding(start = LayoutConstants.paddingMedium.dp)
            .padding(vertical = LayoutConstants.paddingSmall.dp),
        style = primaryTextStyle
    )
}
