/*
 * Binds the bike number both ways to a StateFlowInitializedSubject: the field shows the subject's
 * current value and posts every edit back to it, so the view model sees each keystroke. Width,
 * enabled state, error state and focus handling all come from the parameters.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot.selectBike

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.layout.width
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.toComposeTextStyle
import com.splendo.kaluga.architecture.observable.StateFlowInitializedSubject

/**
 * The bike number input: shown in the error colour when the bike is not available here, disabled
 * while a selection is pending; focusing it asks for the keyboard.
 */
@Composable
fun SelectBikeTextField(
    bikeIdDigitCount: Int,
    bikeNumber: StateFlowInitializedSubject<String>,
    isSelectionUnavailable: Boolean,
    isSelectionPending: Boolean,
    modifier: Modifier = Modifier,
    onShowKeyboardClick: () -> Unit,
) {
    val value by bikeNumber.stateFlow.collectAsState()
    val colors = LocalAppColors.current
    // Width is 32 dp per expected digit, so 4 digits give 128 dp. The focus callback fires on
    // every focus change but calls onShowKeyboardClick only when the field gains focus.
    // KeyboardType.Number asks for a numeric keyboard, and onValueChange posts the text as typed.
    OutlinedTextField(
        value = value,
        onValueChange = { bikeNumber.post(it) },
        modifier = modifier.width((bikeIdDigitCount * 32).dp).onFocusChanged { if (it.isFocused) onShowKeyboardClick() },
        enabled = !isSelectionPending,
        isError = isSelectionUnavailable,
        singleLine = true,
        textStyle = TextStyles.title.toComposeTextStyle().copy(textAlign = TextAlign.Center, letterSpacing = 8.sp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        colors = TextFieldDefaults.outlinedTextFieldColors(
            focusedBorderColor = colors.primaryColor.composeThemedColor(),
            errorBorderColor = colors.errorColor.composeThemedColor(),
        ),
    )
}
