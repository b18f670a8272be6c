/*
 * Shows the last step of a damage report. A header holds the title and a parking spot image, then
 * a centred message follows. A secondary button adds another defect, and a primary button finishes
 * the rental journey. Both buttons bind view model methods by reference and take their enabled
 * state from isNotLoading, so they follow the same loading flag together.
 */
package bike.x.ui.layout.damageReport

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import bike.x.shared.viewModels.damageReport.FinishDamageReportViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAppColors

import dev.icerock.moko.resources.desc.desc

@Composable
fun FinishReportLayout(
    finishDamageReportViewModel: FinishDamageReportViewModel,
) {
    ViewModelComposable(finishDamageReportViewModel, false) {
        HeaderBox(navigator = it.navigator) {
            Text(
                text = SharedRes.strings.report_damage.desc().localized(),
                color = AppTheme(colorScheme = localAppColors.current.opposed()).typography.headingMedium.color.composeThemedColor(),
            )
            // The 80 dp parking spot image goes inside the header content, after the title.
            FullImage(
                localImageProvider = LocalImagesProvider.current,
                image = Images.ParkingSpot,
                height = 80.dp,
            )
        }
        LayoutSpacer.large()
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = SharedRes.strings.finish_damage_report_message.desc().localized(),
            color = AppTheme(colorScheme = localAppColors.current.opposed()).typography.headingMedium.color.composeThemedColor(),
            textAlign = TextAlign.Center,
        )

        LayoutSpacer.large()

        // The add-defect title is formatted with the view model's numberOfDefects, so the label's
        // text depends on that count.
        SecondaryButton(
            modifier = Modifier.fillMaxWidth(),
            titleViewModel = SharedRes.strings.add_defect.desc(null, it.numberOfDefects).toViewModel(),
            buttonViewModel = it::toAddDefect.bindButton(
                isEnabledViewModel = isNotLoading,
            ),
        )

        LayoutSpacer.large()

        // This button calls the finish view model's own finishJourney. It is styled with the
        // cancel button style, not the submit style.
        PrimaryButton(
            modifier = Modifier.fillMaxWidth(),
            buttonStyle = localCancelButtonStyle.current,
            titleViewModel = SharedRes.strings.finish_rental_journey.desc().toViewModel(),
            buttonViewModel = it::finishJourney.bindButton(
                isEnabledViewModel = isNotLoading,
            ),
        )
    }
}
