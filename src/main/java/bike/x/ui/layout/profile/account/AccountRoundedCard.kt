/*
 * Builds two stateless pieces of the account section of the profile: a padded rounded card that
 * puts the profile header above three detail rows, and a centred pair of text lines for the
 * account's creation and most recent ride. Every value comes from the caller, including the rows'
 * colour, so nothing here reads a view model or keeps state.
 */
package bike.x.ui.layout.profile.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.roundedCornerShape
import bike.x.ui.layout.profile.ProfileHeader
import bike.x.ui.common.util.toComposeTextStyle
import androidx.compose.material.Text

/**
 * The account's header, then its name, e-mail and phone in the rows' detail colour.
 */
@Composable
fun AccountRoundedCard(title: String, text: String, name: String, email: String, phone: String, rowsDetailColor: Color) =
    NonElevatedRoundedCard(
        modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp),
        shape = roundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
    ) {
        Column {
            ProfileHeader(title, text)
            Column(
                Modifier.padding(start = LayoutConstants.paddingLarge.dp, bottom = LayoutConstants.paddingLarge.dp),
                Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
            ) {
                // An empty value still counts as a child, so the spacedBy gap around its row
                // stays.
                listOf(name, email, phone).forEach {
                    // copy overrides only the colour, so the font, size and weight stay those of
                    // textOnBackground2Large.
                    Text(it, style = TextStyles.textOnBackground2Large.toComposeTextStyle().copy(color = rowsDetailColor))
                }
            }
        }
    }

/**
 * Two lines in the smaller textOnBackground3Medium style, centred within the column's own width.
 */
@Composable
fun AccountInfo(accountCreated: String, mostRecentRide: String) =
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        XBText(accountCreated, style = TextStyles.textOnBackground3Medium)
        XBText(mostRecentRide, style = TextStyles.textOnBackground3Medium)
    }
