/*
 * Shows the e-mail verification screen, passing the address, the navigator and the alert and HUD
 * builders from composition locals to an EmailVerificationViewModel.
 */
package bike.x.ui.layout.authentication

import androidx.compose.runtime.Composable

import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.viewModels.authentication.EmailVerificationViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAlertBuilder
import bike.x.ui.common.util.LocalHudBuilder

@Composable
fun EmailVerificationLayout(email: String, navigator: SelectAccountRoutingNavigator) {
    // This view model is not remembered, so every recomposition constructs a new one.
    ViewModelComposable(
        EmailVerificationViewModel(
            email = email,
            alertBuilder = LocalAlertBuilder.current!!,
            hudBuilder = LocalHudBuilder.current!!,
            navigator = navigator
        ),
        isLeaf = true
    ) {
        EmailVerificationLayoutContent(it)
    }
}
