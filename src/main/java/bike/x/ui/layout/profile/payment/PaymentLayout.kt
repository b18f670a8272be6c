/*
 * Builds the payment screen by creating a PaymentViewModel from the navigator and the
 * composition's alert and HUD builders, then rendering it through ViewModelComposable.
 */
package bike.x.ui.layout.profile.payment

import androidx.compose.runtime.Composable
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.viewModels.payment.PaymentViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.localAlertBuilder
import bike.x.ui.common.util.localHudBuilder

@Composable
fun PaymentLayout(navigator: ProfileRoutingNavigator) {
    // An enclosing composition must provide both builders, since !! throws a NullPointerException
    // when either local is null.
    val alertBuilder = localAlertBuilder.current!!
    val hudBuilder = localHudBuilder.current!!
    ViewModelComposable(PaymentViewModel(alertBuilder, hudBuilder, navigator), false, paymentLayoutLambda)
}
