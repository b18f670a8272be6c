/*
 * Lays out the header card for a parking spot: a name, a tappable address, a distance with a
 * location icon and a description, plus an optional image. The isThumbnail flag picks where a
 * non-null image goes, either as a full-width banner above the text or as a small rounded
 * thumbnail beside it, and a null image is shown in neither place. Tapping the address only calls
 * onAddressPressed, so the caller decides what happens. Colours come from LocalAppColors and sizes
 * from LayoutConstants.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.KalugaImage
import bike.x.ui.common.view.KalugaImageIcon
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.XBHeadingText
import bike.x.ui.common.view.XBIconText
import bike.x.ui.common.view.XBLinkText
import bike.x.ui.common.view.XBText
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted

@Composable
fun ParkingSpotHeaderLayout(
    name: String,
    address: String,
    distance: String,
    description: String,
    image: Image?,
    isThumbnail: Boolean,
    onAddressPressed: () -> Unit,
) {
    // The card fills the width inside a small outer padding, and its second argument is the
    // surface colour from the current theme.
    NonElevatedRoundedCard(
        Modifier
            .fillMaxWidth()
            .padding(LayoutConstants.paddingSmall.dp),
        LocalAppColors.current.surfaceColor.composeThemedColor(),
    ) {
        Column {
            // In banner mode the image comes before the padded column, so it spans the card edge
            // to edge at the fixed banner height.
            if (!isThumbnail && image != null) {
                KalugaImage(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(LayoutConstants.parkingSpotBannerHeight.dp),
                    image = image,
                )
            }
            Column(
                Modifier
                    .padding(LayoutConstants.paddingLarge.dp)
            ) {
                Row {
                    // Weight 1 gives the text column all the width left after the thumbnail, so
                    // the thumbnail keeps its fixed size.
                    Column(
                        Modifier.weight(1f),
                    ) {
                        XBHeadingText(name)
                        Row(
                            Modifier
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Weight with fill set to false lets a short address keep its natural
                            // width, while a long one wraps within the remaining space instead of
                            // pushing the distance off the row.
                            XBLinkText(
                                address,
                                onAddressPressed,
                                Modifier
                                    .padding(end = LayoutConstants.paddingLarge.dp)
                                    .weight(1f, false),
                                textStyle = TextStyles.underLinedTextOnBackground4Large,
                            )
                            // End padding is zero only when there is no image. With any image,
                            // whether banner or thumbnail, it keeps a large gap.
                            XBIconText(
                                Modifier.padding(end = if (image == null) 0.dp else LayoutConstants.paddingLarge.dp),
                                distance,
                                TextStyles.textOnBackground4Large,
                                Images.location,
                                LayoutConstants.iconSizeMedium,
                                LocalAppColors.current.onBackground4,
                                LayoutConstants.paddingSmall.dp,
                            )
                        }
                    }
                    if (isThumbnail && image != null) {
                        // Box draws its children in order, so the magnifier tinted with onPrimary
                        // is centred on top of the thumbnail.
                        Box {
                            KalugaImageIcon(
                                modifier = Modifier
                                    .size(LayoutConstants.thumbnailSize.width.dp)
                                    .clip(RoundedCornerShape(LayoutConstants.thumbnailCornerRadius.dp)),
                                image = image,
                            )
                            KalugaImage(
                                modifier = Modifier
                                    .size(LayoutConstants.thumbnailIconSize.width.dp)
                                    .align(Alignment.Center),
                                image = Images.magnifier.tinted(LocalAppColors.current.onPrimary),
                            )
                        }
                    }
                }
                // The description sits below the row and spans the full padded width, under both
                // the text and any thumbnail.
                XBText(
                    description,
                    Modifier.padding(top = LayoutConstants.paddingMedium.dp),
                    TextStyles.textOnBackground3Large,
                )
            }
        }
    }
}
