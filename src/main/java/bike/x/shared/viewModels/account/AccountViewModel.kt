/*
 * Shows the signed-in user's details and the date of the last journey as observables that start
 * empty and follow their flows. The handlers navigate back or to chat, confirm a password reset in
 * an alert and then send it under a HUD, and forward a deletion request for the current user with
 * the app's merchant. Each action reads the user once, when it runs.
 */
package bike.x.shared.viewModels.account

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserType
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.service.JourneysService
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.formatDate
import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.DateFormatStyle
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.BaseHUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The account screen of the profile: the user's details, the last ride, password reset and the
 * request to delete the account.
 */
class AccountViewModel(
    private val alertBuilder: BaseAlertPresenter.Builder,
    private val hudBuilder: BaseHUD.Builder,
    private val navigator: ProfileRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    private val appVariant: AppVariant by inject()
    private val colors: Colors by inject()
    private val authService: UserAuthService by inject()
    private val journeysService: JourneysService by inject()

    /**
     * Every label and action reads this flow, so a null user gives empty texts, a "-" creation
     * date and a hidden delete button.
     */
    private val user: Flow<User?> = authService.loggedInUser

    val isChatButtonVisible = appVariant.isChatEnabled
    val title = Strings.accountTitleText
    val text = Strings.profileAccountSubtitleText
    val rowsDetailColor = colors.onBackground2
    val resetPasswordButtonTitle = Strings.resetPasswordButton
    val deleteButtonText = Strings.accountDeleteButton

    /**
     * Each label is an empty string until the user flow first emits, and mapLatest drops a mapping
     * still in progress when a newer user arrives.
     */
    val nameLabelText: FlowInitializedObservable<String> = user.mapLatest { it?.displayName.orEmpty() }.toInitializedObservable("", coroutineScope)
    val emailLabelText: FlowInitializedObservable<String> = user.mapLatest { it?.email.orEmpty() }.toInitializedObservable("", coroutineScope)
    val phoneLabelText: FlowInitializedObservable<String> = user.mapLatest { it?.phoneNumber.orEmpty() }.toInitializedObservable("", coroutineScope)
    /**
     * Without a creation date the format receives "-" in place of the short date.
     */
    val accountCreatedLabelText: FlowInitializedObservable<String> = user.mapLatest {
        Strings.accountCreatedFormat.format(it?.creationDate?.formatDate(DateFormatStyle.Short) ?: "-")
    }.toInitializedObservable("", coroutineScope)

    /**
     * The start date of the user's most recent journey, "-" without one.
     */
    val mostRecentRideLabelText: FlowInitializedObservable<String> = journeysService.lastJourney.mapLatest {
        Strings.accountMostRecentRideFormat.format(it?.activationDate?.formatDate(DateFormatStyle.Short) ?: "-")
    }.toInitializedObservable("", coroutineScope)

    /**
     * Only a REGULAR user sees the delete button; any other type, no user and the initial value
     * all keep it hidden.
     */
    val isDeleteAccountButtonVisible: FlowInitializedObservable<Boolean> =
        user.mapLatest { it?.userType == UserType.REGULAR }.toInitializedObservable(false, coroutineScope)

    fun onBackPressed() {
        // Back returns to the profile root, whatever screen came before.
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    fun onResetPasswordPressed() {
        // The reset is only sent from the alert's default action, launched in the view model's
        // scope; cancel closes the alert without a request.
        alertBuilder.buildAlert(coroutineScope) {
            setTitle(Strings.resetPasswordTitle)
            addActions(
                Alert.Action(Strings.resetPasswordButton, Alert.Action.Style.DEFAULT) { coroutineScope.launch { resetPassword() } },
                Alert.Action(Strings.dialogButtonCancel, Alert.Action.Style.CANCEL),
            )
        }.showAsync {}
    }

    fun onDeleteAccountPressed() {
        coroutineScope.launch {
            // Uses the user as it is at this moment; with no user the request is skipped.
            user.firstOrNull()?.deleteUserRequest(appVariant.merchant)
        }
    }

    private suspend fun resetPassword() {
        // Without a user or an e-mail nothing is sent and no HUD is shown.
        val email = user.firstOrNull()?.email ?: return
        // The HUD stays up for as long as the reset call runs.
        hudBuilder.build(coroutineScope).presentDuring {
            authService.resetPassword(email)
        }
    }
}
