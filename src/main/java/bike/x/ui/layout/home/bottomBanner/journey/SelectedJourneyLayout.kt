/*
 * Stacks the journey detail content above one full-width action button, choosing between an icon
 * button and a plain text button by whether an icon is supplied. The observable list of items is
 * passed straight to JourneyDetailLayout without being read here. The button text, colours,
 * enabled flag and click callback go unchanged to whichever button is drawn. The colours arrive as
 * Int values and reach the button views as given.
 */
package bike.x.ui.layout.home.bottomBanner.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.view.InfoItem
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.view.XBIconTextButton
import bike.x.ui.common.view.XBTextButton
import com.splendo.kaluga.architecture.observable.InitializedObservable
import com.splendo.kaluga.resources.Image

@Composable
fun SelectedJourneyLayout(
    items: InitializedObservable<List<InfoItem>>,
    buttonText: String,
    buttonTextColor: Int,
    buttonColor: Int,
    buttonIcon: Image?,
    isButtonEnabled: Boolean,
    onButtonPressed: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The detail content fills the width, with horizontal and vertical padding taken from
        // LayoutConstants.journeyContentSpacing and converted to dp here.
        JourneyDetailLayout(
            items,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = LayoutConstants.journeyContentSpacing.horizontal.dp,
                    vertical = LayoutConstants.journeyContentSpacing.vertical.dp,
                ),
        )
        // A null icon falls back to the text-only button, which still gets the same text, colours,
        // enabled flag and callback. When an icon is present, it is drawn at the medium icon size
        // and tinted with the text colour.
        if (buttonIcon != null) {
            XBIconTextButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(all = LayoutConstants.paddingSmall.dp),
                text = buttonText,
                icon = buttonIcon,
                iconSize = LayoutConstants.iconSizeMedium,
                iconColor = buttonTextColor,
                textColor = buttonTextColor,
                onClick = onButtonPressed,
                enabled = isButtonEnabled,
                backgroundColor = buttonColor,
            )
        } else {
            XBTextButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(all = LayoutConstants.paddingSmall.dp),
                text = buttonText,
                textColor = buttonTextColor,
                onClick = onButtonPressed,
                enabled = isButtonEnabled,
                backgroundColor = buttonColor,
            )
        }
    }
}
