/*
 * Turns the navigator's Redirect routing state into screen text and handles the screen's two
 * buttons. The title and description both read the navigator's routingState flow, keep only
 * Redirect states, and map each RedirectState to a string. The description and the button labels
 * are filled in with the submerchant name from the injected AppVariant. The redirect button opens
 * the submerchant's app through the ExternalAppHandler, and the companion login button sends the
 * navigator to SelectAccount.
 */
package bike.x.shared.viewModels.redirect

import bike.x.shared.models.AppVariant
import bike.x.shared.models.AppVariantType
import bike.x.shared.models.Strings
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.util.CommonUtils

import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format

import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RedirectViewModel(
    private val navigator: HomeRoutingNavigator
) : BaseViewModel(), KoinComponent {

    private val appVariant: AppVariant by inject()
    private val externalAppService: ExternalAppHandler by inject()

    /**
     * Read once when the view model is built, which resolves the injected AppVariant at that
     * moment. It may be null, and then the formatted texts receive a null argument and
     * onRedirectPressed does nothing.
     */
    private val submerchant = appVariant.submerchant

    /**
     * Other routing states are filtered out, so the title keeps its last Redirect-derived value
     * while the navigator is elsewhere. Before any Redirect state arrives, it shows the initial
     * empty string.
     */
    val titleText = navigator.routingState.filterIsInstance<HomeRoutingNavigator.RoutingState.Redirect>()
        .map {
            when (it.redirectState) {
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompDirectJourneyEnded -> Strings.tompRedirectEndJourneyTitle
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.DeeplinkExpired -> Strings.tompRedirectTokenExpiredTitle
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompDirectNoUser -> Strings.tompRedirectNonLoggedInUserTitle
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.AppStoreReviewerSignUpAttempt -> Strings.tompRedirectSignUpAttemptTitle
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompReservationReservationEnded -> Strings.tompRedirectNoJourneysOrReservationsTitle
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.ForbiddenUserLogin -> Strings.tompRedirectForbiddenDirectUserTitle
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompBookingNoUser,
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompBookingEnded
                -> TODO()
            }
        }
        .toInitializedObservable("", coroutineScope)

    /**
     * Uses the same filtering as titleText. The chosen format string then receives the submerchant
     * name as its only argument.
     */
    val descriptionText = navigator.routingState.filterIsInstance<HomeRoutingNavigator.RoutingState.Redirect>()
        .map {
            val descriptionFormat = when (it.redirectState) {
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompDirectJourneyEnded -> Strings.tompRedirectEndJourneyDescriptionFormat
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.DeeplinkExpired -> Strings.tompRedirectTokenExpiredDescriptionFormat
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompDirectNoUser -> Strings.tompRedirectNonLoggedInUserDescriptionFormat
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.AppStoreReviewerSignUpAttempt -> Strings.tompRedirectSignUpAttemptDescription
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompReservationReservationEnded -> Strings.tompRedirectNoJourneysOrReservationsDescriptionFormat
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.ForbiddenUserLogin -> Strings.tompRedirectForbiddenDirectUserDescriptionFormat
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompBookingNoUser,
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompBookingEnded
                -> TODO()
            }
            descriptionFormat.format(submerchant?.name)
        }
        .toInitializedObservable("", coroutineScope)

    /**
     * Computed once at construction rather than observed, because it depends only on the
     * submerchant.
     */
    val buttonText = Strings.tompRedirectButtonFormat.format(submerchant?.name)

    /**
     * HYBRID variants label the button with the merchant name after CommonUtils.capitalize. Every
     * other variant type uses the submerchant name.
     */
    val companionLoginButtonText = when(appVariant.type){
        AppVariantType.HYBRID -> Strings.companionLoginButtonTextFormat.format(CommonUtils.capitalize(appVariant.merchant))
        else -> Strings.companionLoginButtonTextFormat.format(submerchant?.name)
    }

    fun onRedirectPressed() {
        // The let skips the call when there is no submerchant, so the handler is never asked to
        // open a null target.
        submerchant?.let {
            externalAppService.openSubmerchantApp(it)
        }
    }

    fun onCompanionLoginButtonPressed() {
        navigator.navigate(HomeRoutingNavigator.RoutingState.SelectAccount)
    }

}
