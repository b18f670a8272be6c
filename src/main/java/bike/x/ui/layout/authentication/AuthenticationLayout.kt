/*
 * Shows the account selection screen as a full-size box painted with the theme's background color.
 * Inside it, a SelectAccountViewModel is built once from the alert, HUD and keyboard builders in
 * composition locals, a focus handler for the e-mail field and the caller's navigator.
 * ViewModelComposable then renders AuthenticationLayoutContent with that view model.
 */
package bike.x.ui.layout.authentication

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.tooling.preview.Preview

import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.viewModels.authentication.SelectAccountViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAlertBuilder
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.LocalHudBuilder
import bike.x.ui.common.util.LocalKeyboardBuilder
import bike.x.ui.common.util.composeThemedColor

import com.splendo.kaluga.keyboard.ComposeFocusHandler

@Composable
fun AuthenticationLayout(selectAccountRoutingNavigator: SelectAccountRoutingNavigator) {
    Box(
        modifier = Modifier.fillMaxSize().background(LocalAppColors.current.backgroundColor.composeThemedColor()),
        contentAlignment = Alignment.TopStart
    ) {
        val focusHandler = ComposeFocusHandler(FocusRequester.Default)
        // Each of these three locals is force-unwrapped, so composing this layout outside a tree
        // that provides them throws.
        val alertBuilder = LocalAlertBuilder.current!!
        val hudBuilder = LocalHudBuilder.current!!
        val keyboardBuilder = LocalKeyboardBuilder.current!!
        // With no keys, the first view model is kept across recompositions, even if a different
        // navigator is passed later.
        val viewModel =  remember {
            SelectAccountViewModel(
                alertBuilder = alertBuilder,
                hudBuilder = hudBuilder,
                keyboardManagerBuilder =  keyboardBuilder,
                emailFocusHandler = focusHandler,
                navigator = selectAccountRoutingNavigator
            )
        }
        ViewModelComposable(viewModel, isLeaf = false) {
            AuthenticationLayoutContent(it)
        }
    }
}

@Composable
@Preview
fun AuthenticationPreview() {
    // The preview supplies a fresh navigator.
    AuthenticationLayout(SelectAccountRoutingNavigator())
}
