/*
 * Sealed base for home view models that handle deeplinks; it gives its subclasses shared expiry
 * and redirect state flows, and each subclass must handle a deeplink auth URL.
 */
package bike.x.shared.viewModels.home.variants

import bike.x.shared.navigation.HomeRoutingNavigator
import com.splendo.kaluga.alerts.BaseAlertPresenter
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Being sealed, its direct subclasses must be declared in this same package and module.
 */
sealed class BaseDeeplinkHomeViewModel(alertBuilder: BaseAlertPresenter.Builder) : BaseHomeViewModel(alertBuilder) {
    protected val expiredDeeplink: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Starts as null, while expiredDeeplink starts as false.
     */
    protected val redirectState: MutableStateFlow<HomeRoutingNavigator.RoutingState.Redirect.RedirectState?> = MutableStateFlow(null)

    abstract fun handleDeepLinkAuth(url: String)
}
