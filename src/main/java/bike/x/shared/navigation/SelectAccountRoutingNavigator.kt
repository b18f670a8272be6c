/*
 * Keeps the same state as the profile navigator for choosing or creating an account, but the
 * current route starts at Root instead of coming from the caller.
 */
package bike.x.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SelectAccountRoutingNavigator :
    RoutingNavigator<SelectAccountRoutingNavigator.RoutingState>, KoinComponent {

    override val parent by inject<RoutingNavigator<HomeRoutingNavigator.RoutingState>>()
    override val routingState = MutableStateFlow<RoutingState>(RoutingState.Root)
    /**
     * Null means no earlier route has been recorded.
     */
    override val previousRoutingState = MutableStateFlow<RoutingState?>(null)

    sealed class RoutingState(val route: String) {
        object Root : RoutingState("Root")
        object LogIn : RoutingState("LogIn")
        object VerifyEmail : RoutingState("VerifyEmail")
        object CreateAccount : RoutingState("CreateAccount")
    }

}
