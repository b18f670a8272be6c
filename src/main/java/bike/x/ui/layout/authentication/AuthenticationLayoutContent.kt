/*
 * Chooses which authentication screen to show from the select-account view model's visibility
 * flags, and passes the chosen screen the collected email and the view model's navigator.
 * Collecting the flows as Compose state means a change to any flag recomposes and swaps the
 * screen.
 */
package bike.x.ui.layout.authentication

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import bike.x.shared.viewModels.authentication.SelectAccountViewModel

internal object AuthenticationLayoutContent {

    @Composable
    operator fun invoke(viewModel: SelectAccountViewModel) {
        val logInVisible by viewModel.isLogInVisible.stateFlow.collectAsState()
        val createAccountVisible by viewModel.isCreateAccountVisible.stateFlow.collectAsState()
        val emailVerificationVisible by viewModel.isEmailVerificationVisible.stateFlow.collectAsState()
        val email by viewModel.email.stateFlow.collectAsState()

        // The order of the branches sets priority: if several flags are true, only the first match
        // is shown.
        when {
            emailVerificationVisible -> EmailVerificationLayout(email, viewModel.navigator)
            logInVisible -> SignInLayout(email, viewModel.navigator)
            createAccountVisible -> CreateAccountLayout(email, viewModel.navigator)
            else -> SelectAccountLayout(viewModel)
        }
    }
}
