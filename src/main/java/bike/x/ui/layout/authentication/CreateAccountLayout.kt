/*
 * Shows the account creation screen for a given e-mail. A CreateAccountViewModel is built from
 * that e-mail, the caller's navigator, a focus handler and the alert, HUD and keyboard builders
 * taken from composition locals. ViewModelComposable then renders CreateAccountLayoutContent with
 * it.
 */
package bike.x.ui.layout.authentication

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.tooling.preview.Preview

import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.viewModels.authentication.CreateAccountViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAlertBuilder
import bike.x.ui.common.util.LocalHudBuilder
import bike.x.ui.common.util.LocalKeyboardBuilder

import com.splendo.kaluga.keyboard.ComposeFocusHandler

@Composable
fun CreateAccountLayout(email: String, navigator: SelectAccountRoutingNavigator) {
    // A new handler is made on each recomposition, but the view model only receives the one
    // present when it is created.
    val focusHandler = ComposeFocusHandler(FocusRequester.Default)
    // These locals are force-unwrapped, so a missing provider throws here.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    val keyboardBuilder = LocalKeyboardBuilder.current!!
    // Remembered per e-mail and navigator, so a recomposition keeps the view model and the input.
    ViewModelComposable(
        remember(email, navigator) { CreateAccountViewModel(
            email = email,
            alertBuilder = alertBuilder,
            hudBuilder = hudBuilder,
            keyboardBuilder = keyboardBuilder,
            focusHandler = focusHandler,
            navigator = navigator
        ) },
        isLeaf = true
    ) {
        CreateAccountLayoutContent(it)
    }
}

@Composable
@Preview
fun CreateAccountLayoutPreview() {
    // The preview uses a sample address and a fresh navigator.
    CreateAccountLayout("test@test.com", SelectAccountRoutingNavigator())
}
