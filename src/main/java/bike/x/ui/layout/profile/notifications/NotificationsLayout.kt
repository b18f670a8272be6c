/*
 * Draws the notification settings screen. NotificationsLayout builds a NotificationsViewModel,
 * collects its two option states and lays out a top bar and a rounded card with one switch row per
 * option. The checked values are owned by the view model. Each row only shows what the state flows
 * report and sends taps back through onToggle, so a switch changes only when the view model
 * updates its flow.
 */
package bike.x.ui.layout.profile.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.profile.NotificationsViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.LocalAlertBuilder
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.LocalHudBuilder
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.roundedCornerShape
import bike.x.ui.layout.profile.ProfileHeader

/**
 * The profile's notification settings: one switch per kind of notification.
 */
@Composable
fun NotificationsLayout(navigator: ProfileRoutingNavigator) {
    // The !! makes the screen throw if no alert or HUD builder was provided higher up in the
    // composition.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    // Keyed on navigator, so the same view model survives recompositions, and a new one is built
    // only when a different navigator is passed.
    val viewModel = remember(navigator) { NotificationsViewModel(alertBuilder, hudBuilder, navigator) }
    ViewModelComposable(viewModel, isLeaf = true) {
        // System back goes to the same onBackPressed as the top bar's arrow.
        BackHandler { it.onBackPressed() }
        // collectAsState subscribes to each option's flow, and a new value recomposes only what
        // reads activeRide or nearbyParkingSpot.
        val activeRide by it.activeRideOptionState.stateFlow.collectAsState()
        val nearbyParkingSpot by it.nearbyParkingSpotOptionState.stateFlow.collectAsState()
        Column(Modifier.fillMaxSize().background(LocalAppColors.current.backgroundColor.composeThemedColor())) {
            BaseAuthenticationTopBar(
                modifier = Modifier.padding(vertical = LayoutConstants.paddingLarge.dp),
                onBackPressed = it::onBackPressed,
                onChatPressed = it::onChatPressed,
                navigationType = AuthNavigationType.Back,
                isChatButtonVisible = it.isChatButtonVisible,
            )
            NonElevatedRoundedCard(
                modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp),
                shape = roundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
            ) {
                // Bottom padding keeps the last switch row off the card's rounded edge.
                Column(Modifier.padding(bottom = LayoutConstants.paddingMedium.dp)) {
                    ProfileHeader(it.title, it.subTitle)
                    NotificationSwitchRow(it.activeRideOptionTitle, it.activeRideOptionSubtitle, activeRide, it::onToggleActiveRide)
                    NotificationSwitchRow(it.nearbyParkingSpotOptionTitle, it.nearbyParkingSpotOptionSubtitle, nearbyParkingSpot, it::onToggleNearbyParkingSpot)
                }
            }
        }
    }
}

/**
 * The whole row is the toggle target: toggleable with Role.Switch makes a tap anywhere on it call
 * onToggle, and it exposes the row to accessibility as one switch. The new value toggleable
 * computes is dropped, so the view model decides the resulting state.
 */
@Composable
private fun NotificationSwitchRow(title: String, subtitle: String, checked: Boolean, onToggle: () -> Unit) = Row(
    Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch) { onToggle() }.padding(horizontal = LayoutConstants.paddingLarge.dp, vertical = LayoutConstants.paddingSmall.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // weight(1f) gives the texts all the width the switch leaves, so a long title wraps instead of
    // pushing the switch off the row.
    Column(Modifier.weight(1f)) {
        XBText(title)
        XBText(subtitle, style = TextStyles.textOnBackground3Medium)
    }
    // With onCheckedChange null the Switch is display only and not clickable itself, so a tap on
    // it reaches the row's toggleable and onToggle fires once per tap.
    Switch(
        checked = checked,
        onCheckedChange = null,
        colors = SwitchDefaults.colors(checkedThumbColor = LocalAppColors.current.primaryColor.composeThemedColor()),
    )
}
