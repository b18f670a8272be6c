/*
 * Builds the subscriptions screen in Compose: a top bar with back and chat actions, a rounded card
 * that holds a profile header and a lazy list of plan rows, and a footer text below the card.
 * SubscriptionsLayout creates a SubscriptionsViewModel from the navigator and collects its
 * plansWithSubs state flow, so the list redraws whenever that flow emits. Each row gets one
 * SubscriptionRowInfo and wraps it in its own SubscriptionsRowViewModel, which shares the same
 * navigator and receives the alert builder taken from the composition local. The system back
 * gesture and the top bar's back button both call onBackPressed.
 */
package bike.x.ui.layout.profile.subscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.SubscriptionRowInfo
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.subscriptions.SubscriptionsRowViewModel
import bike.x.shared.viewModels.subscriptions.SubscriptionsViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAlertBuilder
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.XBText
import bike.x.ui.layout.profile.ProfileHeader

@Composable
fun SubscriptionsLayout(
    navigator: ProfileRoutingNavigator
) {
    ViewModelComposable<SubscriptionsViewModel>(SubscriptionsViewModel(navigator), false) { viewModel ->
        BackHandler {
            // The system back gesture goes to the same handler that the top bar's back button
            // uses, so both exits behave the same way.
            viewModel.onBackPressed()
        }
        // The theme colors come from a composition local, so they must be read here inside the
        // composable scope.
        val appColors = localAppColors.current

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(composeThemedColor(appColors.backgroundColor)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BaseAuthenticationTopBar(
                Modifier.padding(
                    top = LayoutConstants.paddingLarge.dp,
                    bottom = LayoutConstants.paddingLarge.dp
                ),
                viewModel::onBackPressed,
                viewModel::onChatPressed,
                navigationType = AuthNavigationType.Back,
                isChatButtonVisible = viewModel.isChatButtonVisible
            )
            // collectAsState subscribes to the flow and turns each emitted list into state, so a
            // new list recomposes the card with the updated rows.
            val subscriptionRowsInfo by viewModel.plansWithSubs.stateFlow.collectAsState()
            NonElevatedRoundedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LayoutConstants.paddingMedium.dp),
                shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    ProfileHeader(
                        viewModel.title,
                        viewModel.subtitle
                    )
                    SubscriptionsRows(
                        subscriptionRowsInfo = subscriptionRowsInfo,
                        navigator = navigator
                    )
                }
            }
            XBText(
                modifier = Modifier.padding(
                    horizontal = LayoutConstants.paddingMediumLarge.dp,
                    vertical = LayoutConstants.paddingMedium.dp
                ),
                text = viewModel.footerText,
                style = TextStyles.footerText
            )
        }
    }
}

@Composable
fun SubscriptionsRows(
    modifier: Modifier = Modifier,
    subscriptionRowsInfo: List<SubscriptionRowInfo>,
    navigator: ProfileRoutingNavigator
) {
    LazyColumn(
        modifier = modifier
    ) {
        // Rows are indexed by position and have no key, so a list of three entries renders indices
        // 0, 1 and 2 in list order.
        items(count = subscriptionRowsInfo.size) {
            val subscriptionRowInfo = subscriptionRowsInfo[it]
            // isLast is passed on from the row info and is not worked out from the index here, so
            // the view model decides which row is the last one.
            SubscriptionRow(
                subscriptionPlan = subscriptionRowInfo.subscriptionPlan,
                userSubscription = subscriptionRowInfo.subscription,
                isLast = subscriptionRowInfo.isLast,
                navigator = navigator
            )
        }
    }
}

@Composable
fun SubscriptionRow(
    subscriptionPlan: SubscriptionPlan,
    userSubscription: Subscription?,
    isLast: Boolean,
    navigator: ProfileRoutingNavigator
) {
    // The alert builder is a composition local, so it is read in composable scope before being
    // handed to the row's view model.
    val builder = localAlertBuilder.current
    // Each row builds its own view model from its plan and its subscription, which may be null,
    // and passes that view model to the SubscriptionRow overload that takes it.
    ViewModelComposable(
        viewModel = SubscriptionsRowViewModel(
            subscriptionPlan = subscriptionPlan,
            subscription = userSubscription,
            isLast = isLast,
            alertBuilder = builder,
            navigator = navigator
        ),
        false,
        body = { viewModel ->
            SubscriptionRow(viewModel)
        }
    )
}
