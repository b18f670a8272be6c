/*
 * Builds the account profile screen in Compose. AccountLayout creates an AccountViewModel bound to
 * the navigator and hands it to ViewModelComposable, which draws the screen content inside a
 * full-size themed column. The content lambda reads the view model's label texts and delete-button
 * visibility as Compose state, so changes to them recompose the screen. Back presses from the
 * system and from the top bar both call viewModel.onBackPressed.
 */
package bike.x.ui.layout.profile.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.foundation.background
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.viewModels.account.AccountViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.LocalAlertBuilder
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.LocalHudBuilder
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.BaseAuthenticationTopBar
import bike.x.ui.common.view.XBLinkButton
import com.splendo.kaluga.architecture.compose.state

/**
 * Takes the view model as a parameter instead of reading it from a local, so this lambda only
 * renders and forwards user actions to view model methods.
 */
private val viewModelLayoutLambda: @Composable (AccountViewModel) -> Unit = { viewModel ->
    val rowsDetailColor = Color(viewModel.rowsDetailColor)
    val nameLabelText by viewModel.nameLabelText.state()
    val emailLabelText by viewModel.emailLabelText.state()
    val phoneLabelText by viewModel.phoneLabelText.state()
    val accountCreatedLabelText by viewModel.accountCreatedLabelText.state()
    val mostRecentRideLabelText by viewModel.mostRecentRideLabelText.state()
    val deleteAccountButtonVisible by viewModel.isDeleteAccountButtonVisible.state()

    BackHandler { viewModel.onBackPressed() }

    BaseAuthenticationTopBar(
        modifier = Modifier.padding(bottom = LayoutConstants.paddingLarge.dp, top = LayoutConstants.paddingLarge.dp),
        onBackPressed = viewModel::onBackPressed,
        onChatPressed = viewModel::onChatPressed,
        navigationType = AuthNavigationType.Back,
        isChatButtonVisible = viewModel.isChatButtonVisible
    )

    AccountRoundedCard(
        title = viewModel.title,
        text = viewModel.text,
        nameLabelText, emailLabelText, phoneLabelText,
        rowsDetailColor
    )

    Column(
        modifier = Modifier.fillMaxSize().padding(bottom = LayoutConstants.paddingMedium.dp, top = LayoutConstants.paddingLarge.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        XBLinkButton(text = viewModel.resetPasswordButtonTitle, onClick = viewModel::onResetPasswordPressed)
        AccountInfo(accountCreatedLabelText, mostRecentRideLabelText)
        // Arrangement.SpaceBetween splits free height equally between children, so these
        // zero-height spacers add extra gaps: with the delete link shown there are five children
        // and four equal gaps, and the delete link sits at the bottom edge.
        Spacer(modifier = Modifier.height(0.dp))
        Spacer(modifier = Modifier.height(0.dp))
        // The visibility flag is observed as state, so toggling it adds or removes the link
        // without recreating the view model.
        if (deleteAccountButtonVisible) {
            XBLinkButton(text = viewModel.deleteButtonText, onClick = viewModel::onDeleteAccountPressed)
        }
    }
}

@Composable
fun AccountLayout(navigator: ProfileRoutingNavigator) {
    // Both lookups use !!, so the screen throws if no alert or hud builder is provided higher in
    // the composition.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    // Keyed only on navigator: a new view model is built only when the navigator instance changes,
    // not when the builders change.
    val viewModel = remember(navigator) { AccountViewModel(alertBuilder, hudBuilder, navigator) }
    ViewModelComposable(viewModel, isLeaf = true) {
        // Paints the theme's background color behind all content before the lambda draws on top.
        Column(Modifier.fillMaxSize().background(LocalAppColors.current.backgroundColor.composeThemedColor())) {
            viewModelLayoutLambda(it)
        }
    }
}
