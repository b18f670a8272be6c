/*
 * Renders a full-width rounded card telling the user there is no parking spot. It shows an info
 * icon followed by a caller-supplied message in one row over the theme's background colour. Icon
 * tint, text style and all spacing come from shared resource constants, so only the message varies
 * between uses.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.KalugaImageIcon
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.common.view.XBText

@Composable
fun NoParkingSpotLayout(toastLabelText: String, modifier: Modifier = Modifier) = RoundedCard(
    modifier = modifier.fillMaxWidth(),
) {
    // The background is read from LocalAppColors at composition time, so it follows whichever
    // colour set the surrounding theme provides.
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(LocalAppColors.current.backgroundColor.composeThemedColor()),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The icon overrides the row's top alignment and centres itself vertically, so with a
        // multi-line message it sits mid-height while the text stays top-aligned.
        KalugaImageIcon(
            modifier = Modifier
                .padding(start = LayoutConstants.paddingHuge.dp)
                .size(
                    LayoutConstants.iconSizeLarge.width.dp,
                    LayoutConstants.iconSizeLarge.height.dp
                )
                .align(Alignment.CenterVertically),
            image = Images.info,
            tint = LocalAppColors.current.onBackground2Color.composeThemedColor()
        )

        // Paddings stack in order: huge at the end, large at the start as the gap after the icon,
        // and medium above and below.
        XBText(
            text = toastLabelText,
            style = TextStyles.textOnBackground2Medium.copy(textAlign = TextAlign.CENTER),
            modifier = Modifier
                .padding(end = LayoutConstants.paddingHuge.dp)
                .padding(start = LayoutConstants.paddingLarge.dp)
                .padding(vertical = LayoutConstants.paddingMedium.dp),
        )
    }
}
