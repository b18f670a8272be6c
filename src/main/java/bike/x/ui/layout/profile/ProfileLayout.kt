/*
 * Builds the profile screen. ProfileLayout creates a ProfileViewModel from the current alert and
 * HUD builders and a navigator that starts at the root routing state. It hands that view model to
 * KalugaViewModelComposable, which renders ProfileRouting. ProfileRouting watches four visibility
 * flows and shows one sub-screen, passing it the view model's navigator, or falls back to
 * ProfileLayoutImpl. ProfileLayoutImpl reads its labels from the view model and sends each button
 * press and the system back press to a view model handler.
 */
package bike.x.ui.layout.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.profile.ProfileViewModel
import bike.x.ui.common.architecture.KalugaViewModelComposable
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.LocalAlertBuilder
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.LocalHudBuilder
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.XBLinkButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTitleText
import bike.x.ui.layout.profile.account.AccountLayout
import bike.x.ui.layout.profile.notifications.NotificationsLayout
import bike.x.ui.layout.profile.payment.PaymentLayout
import bike.x.ui.layout.profile.subscription.SubscriptionsLayout

@Composable
fun ProfileLayout() {
    // The !! means ProfileLayout must be composed under providers that set LocalAlertBuilder and
    // LocalHudBuilder; if either is null, a NullPointerException is thrown here.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    val routingState = ProfileRoutingNavigator.RoutingState.Root
    val navigator = ProfileRoutingNavigator(routingState)

    // The sub-screens never get this navigator directly; ProfileRouting passes them
    // viewModel.navigator instead.
    val viewModel = ProfileViewModel(alertBuilder, hudBuilder, navigator)

    KalugaViewModelComposable(
        viewModel = viewModel,
        false,
    ) {
        ProfileRouting(
            viewModel = it
        )
    }
}

/**
 * The sub-screen of the profile's route, or the profile itself at its root.
 */
@Composable
internal fun ProfileRouting(viewModel: ProfileViewModel) {
    // Collecting each flow as state makes ProfileRouting recompose when the view model flips a
    // flag, and that is how the screen switches between sub-screens.
    val isAccountVisible by viewModel.isAccountVisible.stateFlow.collectAsState()
    val isPaymentsVisible by viewModel.isPaymentsVisible.stateFlow.collectAsState()
    val isNotificationsVisible by viewModel.isNotificationsVisible.stateFlow.collectAsState()
    val isSubscriptionsVisible by viewModel.isSubscriptionsVisible.stateFlow.collectAsState()
    // The first true flag wins, checked in the order account, payments, notifications,
    // subscriptions. For example, if both isPaymentsVisible and isSubscriptionsVisible are true,
    // only PaymentLayout is shown. When all four are false, the profile root is shown.
    when {
        isAccountVisible -> AccountLayout(viewModel.navigator)
        isPaymentsVisible -> PaymentLayout(viewModel.navigator)
        isNotificationsVisible -> NotificationsLayout(viewModel.navigator)
        isSubscriptionsVisible -> SubscriptionsLayout(viewModel.navigator)
        else -> ProfileLayoutImpl(viewModel)
    }
}

@Composable
internal fun ProfileLayoutImpl(viewModel: ProfileViewModel) {
    val title = viewModel.title
    val body = viewModel.text
    val appVersion = viewModel.appVersionLabelText
    val accountTitle = viewModel.accountLabelText
    val accountBody = viewModel.accountDetailsLabelText
    // Only this value is collected as state in this function, so the card's payment row follows
    // new emissions of requiresPaymentInfo.
    val requiresPaymentInfoState = viewModel.requiresPaymentInfo.stateFlow.collectAsState()
    val showSubscriptions = viewModel.isSubscriptionsRowVisible
    val paymentTitle = viewModel.paymentLabelText
    val paymentBody = viewModel.paymentDetailsLabelText
    val subscriptionTitle = viewModel.subscriptionLabelText
    val subscriptionBody = viewModel.subscriptionDetailsLabelText
    val notificationsTitle = viewModel.notificationsLabelText
    val notificationsBody = viewModel.notificationsDetailsLabelText
    val signOutButtonTitle = viewModel.signOutButtonTitle
    val backgroundColor = composeThemedColor(LocalAppColors.current.backgroundColor)

    // The system back press calls the same onClosePressed handler as the top bar's back button, so
    // both ways of leaving behave alike.
    BackHandler {
        viewModel.onClosePressed()
    }
    Column(
        modifier = Modifier.background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BaseAuthenticationTopBar(
            modifier = Modifier.padding(top = LayoutConstants.paddingLarge.dp, bottom = LayoutConstants.paddingLarge.dp),
            onBackPressed = viewModel::onClosePressed,
            onChatPressed = viewModel::onChatPressed,
            navigationType = AuthNavigationType.Back,
            isChatButtonVisible = viewModel.isChatButtonVisible,
        )

        ProfileRoundedCard(
            title = title,
            subtitle = body,
            accountLabelText = accountTitle,
            accountDetailsLabelText = accountBody,
            paymentLabelText = paymentTitle,
            paymentDetailsLabelText = paymentBody,
            notificationsLabelText = notificationsTitle,
            notificationsDetailsLabelText = notificationsBody,
            onAccountPressed = viewModel::onAccountPressed,
            onPaymentPressed = viewModel::onPaymentPressed,
            onNotificationsPressed = viewModel::onNotificationsPressed,
            requiresPaymentInfo = requiresPaymentInfoState.value,
            isSubscriptionsRowVisible = showSubscriptions,
            subscriptionText = subscriptionTitle,
            subscriptionDetailsLabelText = subscriptionBody,
            onSubscriptionsPressed = viewModel::onSubscriptionsPressed,
        )

        XBLinkButton(
            modifier = Modifier.padding(top = LayoutConstants.paddingLarge.dp).align(Alignment.CenterHorizontally),
            onClick = viewModel::onSignOutPressed,
            text = signOutButtonTitle,
            style = TextStyles.textErrorLarge,
        )

        // The two spacers, weighted 1 and 3, split the leftover vertical space so the support
        // block sits nearer the top. For example, 400dp of free space gives 100dp above the block
        // and 300dp below it.
        Spacer(
            modifier = Modifier.weight(1f),
        )

        // When support is disabled, this block is skipped and the two spacers sit next to each
        // other, sharing the free space between the sign-out button and the version label.
        if (viewModel.isSupportEnabled) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(
                    start = LayoutConstants.paddingLarge.dp,
                    end = LayoutConstants.paddingLarge.dp,
                    top = LayoutConstants.paddingHuge.dp,
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                XBText(
                    text = viewModel.supportNeedHelpText,
                )
                LazyColumn(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Each support entry becomes a link button labelled with its description, and
                    // a tap passes that same entry back to onSupportTapped.
                    items(viewModel.supportTexts) { support ->
                        XBLinkButton(
                            onClick = { viewModel.onSupportTapped(support) },
                            text = support.description,
                        )
                    }
                }
            }
        }

        Spacer(
            modifier = Modifier.weight(3f),
        )

        // The app version label stays at the bottom, centred, below the larger spacer.
        XBText(
            text = appVersion,
            modifier = Modifier.padding(bottom = LayoutConstants.paddingMedium.dp).align(Alignment.CenterHorizontally),
        )
    }
}

/**
 * Shows a padded block with the title above the body text, separated by the small padding.
 */
@Composable
internal fun ProfileHeader(title: String, body: String) {
    Column(
        modifier = Modifier.padding(LayoutConstants.paddingLarge.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        XBTitleText(
            text = title,
            modifier = Modifier.padding(bottom = LayoutConstants.paddingSmall.dp),
        )
        XBText(
            text = body,
        )
    }
}
