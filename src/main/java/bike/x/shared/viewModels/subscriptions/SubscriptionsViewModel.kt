/*
 * Builds the subscriptions screen for a logged-in user by pairing each paid, periodic merchant
 * plan with the user's matching subscription, if there is one. The plan list and the user's
 * subscriptions are combined, so the rows are rebuilt whenever either one emits. The back and chat
 * actions are passed to the profile navigator.
 */
package bike.x.shared.viewModels.subscriptions

import bike.x.shared.models.AppVariant
import bike.x.shared.models.PaymentPeriod
import bike.x.shared.models.Strings
import bike.x.shared.models.SubscriptionRowInfo
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.User
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.UserAuthService

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SubscriptionsViewModel(val navigator: ProfileRoutingNavigator) : BaseViewModel(), KoinComponent {

    private val appVariant: AppVariant by inject()
    private val authService: UserAuthService by inject()
    private val subscriptionPlansService: SubscriptionPlansService by inject()

    /**
     * Null users are dropped, so no rows are built while logged out.
     */
    private val user: Flow<User> = authService.loggedInUser.filterNotNull()
    /**
     * Switching to a new user cancels collection of the previous user's subscriptions.
     */
    private val userSubscriptions: Flow<List<Subscription>> = user.flatMapLatest { it.clientSubscriptions }

    /**
     * Observers see an empty list until both flows have emitted at least once.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val plansWithSubs: FlowInitializedObservable<List<SubscriptionRowInfo>> = subscriptionPlansService.allSubscriptionPlansForMerchant.combine(userSubscriptions) { plans, subscriptions ->
        // Only plans with a payment period that the user actually pays for
        val periodicPlans = plans.filter {
            // Only the first configuration value is read. A null configuration gives a null
            // period, which still passes the NONE check.
            val paymentPeriod = it.paymentConfiguration.mapLatest { it?.paymentPeriod }.first()
            paymentPeriod != PaymentPeriod.NONE && !it.isViewOnly && it.shouldPay
        }
        // Only the final row is flagged as last: with three plans, just index 2 gets true. A plan
        // with no matching subscription uid gets null.
        periodicPlans.mapIndexed { index, plan ->
            SubscriptionRowInfo(plan, subscriptions.firstOrNull { plan.uid == it.subscriptionPlan.first()?.uid }, index == periodicPlans.lastIndex, navigator)
        }
    }.toInitializedObservable(emptyList(), coroutineScope)

    val isChatButtonVisible = appVariant.isChatEnabled

    val title = Strings.subscriptionTitleText

    val subtitle = Strings.subscriptionSubtitleText

    val footerText = Strings.subscriptionFooterText

    fun onBackPressed() {
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }
}
