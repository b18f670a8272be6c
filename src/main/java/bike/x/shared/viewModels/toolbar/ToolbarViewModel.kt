/*
 * Backs the map toolbar's two buttons. Recentring is passed straight to the owner's callback,
 * while the profile button reads the sign-in state once before choosing where to navigate.
 */
package bike.x.shared.viewModels.toolbar

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.UserAuthService
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The map toolbar: re-centre the map through the callback and open the profile, or the sign-in
 * when nobody is logged in.
 */
class ToolbarViewModel(
    private val onRecenter: () -> Unit,
    private val navigator: HomeRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    private val userAuthService: UserAuthService by inject()

    val profileIcon = Images.profile
    val recenterIcon = Images.location

    /**
     * first() takes the auth state as it is at press time. Any state other than LoggedIn leads to
     * account selection.
     */
    fun onProfilePressed() {
        coroutineScope.launch {
            navigator.navigate(
                if (userAuthService.authUserState.first() is AuthUserState.LoggedIn) HomeRoutingNavigator.RoutingState.Profile
                else HomeRoutingNavigator.RoutingState.SelectAccount
            )
        }
    }

    fun onRecenterPressed() = onRecenter()
}
