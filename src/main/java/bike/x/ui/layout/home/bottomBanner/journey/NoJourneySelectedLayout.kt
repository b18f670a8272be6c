/*
 * Renders the given text in a row padded by Dimens.big() on every side, with the caller's modifier
 * applied before that padding so any size or background it sets lies outside it.
 */
package bike.x.ui.layout.home.bottomBanner.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.Dimens
import bike.x.ui.common.view.XBText

@Composable
fun NoJourneySelectedLayout(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .padding(horizontal = Dimens.big(), vertical = Dimens.big()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Centre alignment comes from a copy of the shared large text style, not from a separate
        // parameter.
        XBText(
            text,
            style = TextStyles.textOnBackground2Large.copy(textAlign = TextAlign.CENTER),
        )
    }
}
