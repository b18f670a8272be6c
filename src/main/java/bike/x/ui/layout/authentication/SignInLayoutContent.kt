/*
 * Shows the sign-in card for the view model and reports keyboard show and hide events back to that
 * same view model.
 */
package bike.x.ui.layout.authentication

import androidx.compose.runtime.Composable
import bike.x.shared.viewModels.authentication.SignInViewModel
import bike.x.ui.common.util.EffectShowHideKeyboard

internal object SignInLayoutContent {

    @Composable
    operator fun invoke(viewModel: SignInViewModel) {
        SignInCard(viewModel)
        EffectShowHideKeyboard(onShow = viewModel::onShowKeyboard, onHide = viewModel::onHideKeyboard)
    }

}
