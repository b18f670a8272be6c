/*
 * Shows the add-defect form. It draws a header with a large title, a 200 dp outlined text field
 * bound to the view model's defectSubject, and a full-width submit button. The caller's focus
 * requester is attached to the text field, so a ComposeFocusHandler built on the same requester
 * can move focus there.
 */
package bike.x.ui.layout.damageReport

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import bike.x.shared.viewModels.damageReport.AddDefectViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAppColors

import dev.icerock.moko.resources.desc.desc

@Composable
fun DefectLayout(
    addDefectViewModel: AddDefectViewModel,
    defectFocusRequester: FocusRequester,
) {
    ViewModelComposable(addDefectViewModel, false) {
        // The header receives the child view model's navigator, which DamageReportLayout passes
        // down from the parent view model.
        HeaderBox(navigator = it.navigator) {
            Text(
                text = SharedRes.strings.add_defect.desc().localized(),
                color = AppTheme(colorScheme = localAppColors.current.opposed()).typography.headingLarge.color.composeThemedColor(),
            )
        }
        LayoutSpacer.large()
        OutlineTextField(
            fieldViewModel = it.defectSubject,
            height = 200.dp,
            modifier = Modifier.focusRequester(defectFocusRequester),
        )
        LayoutSpacer.large()
        // Whether the button is enabled follows positiveButtonEnabled. The press ignores its
        // argument and calls onNextPressed.
        PrimaryButton(
            modifier = Modifier.fillMaxWidth(),
            buttonStyle = localSubmitButtonStyle.current,
            enabledViewModel = it.positiveButtonEnabled,
            titleViewModel = SharedRes.strings.report_defect.desc().toViewModel(),
        ) { _ ->
            it.onNextPressed()
        }
    }
}
