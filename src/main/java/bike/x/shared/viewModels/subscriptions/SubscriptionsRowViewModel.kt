/*
 * Builds the display state and actions for one subscription plan row in a list. Data comes from
 * the plan's payment configuration flow, the optional existing subscription and the logged-in
 * user, and is turned into eagerly started state flows that the exposed observables and the press
 * handlers read. Each press handler first checks one of those flows, then shows a confirmation
 * alert whose positive action launches a private suspend action. That action calls the
 * subscriptions or payment service, or shows an error alert when the subscription or purchase URL
 * is missing.
 */
package bike.x.shared.viewModels.subscriptions

import bike.x.shared.models.BikeType
import bike.x.shared.models.PaymentPeriod
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.models.getTimeConstantsText
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.service.PaymentService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.formatDate

import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.DateFormatStyle
import com.splendo.kaluga.base.text.format

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * One instance per row. A null subscription means the user has none for this plan, and a null
 * alert builder means none of the dialogs can be shown.
 */
class SubscriptionsRowViewModel(
    val subscriptionPlan: SubscriptionPlan,
    val subscription: Subscription?,
    isLast: Boolean,
    private val alertBuilder: BaseAlertPresenter.Builder?,
    val navigator: ProfileRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    /**
     * Services and colors come from Koin through lazy injection, so a definition for each must be
     * registered before these are first used.
     */
    private val userAuthService: UserAuthService by inject()
    private val paymentService: PaymentService by inject()
    private val subscriptionsService: SubscriptionsService by inject()
    private val colors: Colors by inject()

    private val externalAppService: ExternalAppHandler by inject()

    /**
     * Holds the current user's uid, or an empty string until a user is emitted or while none is
     * logged in. The cancel and resume actions read it at the moment they run.
     */
    private val userId: StateFlow<String> = userAuthService.loggedInUser
        .mapLatest { it?.uid.orEmpty() }
        .stateIn(coroutineScope, SharingStarted.Eagerly, "")

    /**
     * Built from a single constant value, so it is fixed when the row is created. It only changes
     * if a new row model is made with another subscription.
     */
    private val isPurchased: StateFlow<Boolean> = flowOf(subscription?.canBeUsed ?: false)
        .stateIn(coroutineScope, SharingStarted.Eagerly, false)

    /**
     * Only the payment settings for the standard bike type feed the free start time, so other bike
     * types never affect this row's subtitle.
     */
    private val paymentInfo = subscriptionPlan.paymentConfiguration
        .mapLatest { it?.get(BikeType.STANDARD) }

    /**
     * True only for a usable subscription that is not already cancelled. For example, canBeUsed
     * true and isCancelled false gives true, and the same subscription after cancelling gives
     * false.
     */
    private val isSubscriptionCancellationAvailable: StateFlow<Boolean> = isPurchased
        .mapLatest { it && (subscription == null || !subscription.isCancelled) }
        .stateIn(coroutineScope, SharingStarted.Eagerly, false)

    /**
     * Maps the start interval to display text, which the subtitle receives in the form "30 min".
     */
    private val startInterval = paymentInfo.mapLatest {
        getTimeConstantsText(it?.startInterval)
    }

    private val paymentPeriod = subscriptionPlan.paymentConfiguration.mapLatest {
        it?.paymentPeriod
    }

    private val periodFee = subscriptionPlan.paymentConfiguration.mapLatest {
        it?.periodFee
    }

    // Plans without a payment period only show the period text, others show the fee followed by the period
    private val monthlyPayAmountText = paymentPeriod
        .combine(periodFee) { period, fee ->
            when (period) {
                // With a fee of 10, any period other than NONE gives "€10 " followed by that
                // period's text. A null fee is shown as "€0".
                PaymentPeriod.NONE -> PaymentPeriod.NONE.period
                else -> "€${fee ?: 0} ${period?.period.orEmpty()}"
            }
        }

    private val freeTimeGapText =
        startInterval.mapLatest { it.freeTimeGapTextMapper("min") }

    val name = subscriptionPlan.name
    /**
     * For a priced plan this joins the two parts, as in "30 min - €10 ...". If there is no free
     * start time, the text begins with " - ". NONE plans show only the period text.
     */
    val subtitle =
        combine(freeTimeGapText, monthlyPayAmountText, paymentPeriod) { freeTimeGap, payAmount, period ->
            if (period != PaymentPeriod.NONE) "$freeTimeGap - $payAmount" else payAmount
        }.toInitializedObservable("", coroutineScope)

    val cancelButtonText = "Cancel"
    val cancelButtonTextColor = colors.onError
    val cancelButtonColor = colors.error

    /**
     * Visibility and enabled state share one source, so the cancel button is either shown and
     * usable or hidden.
     */
    val isCancelButtonVisible =
        isSubscriptionCancellationAvailable.toInitializedObservable(false, coroutineScope)
    val isCancelButtonEnabled =
        isSubscriptionCancellationAvailable.toInitializedObservable(false, coroutineScope)

    val cancelButtonContentPadding = LayoutConstants.subscriptionCancelButtonPadding

    /**
     * Both values use the subscription's renewal date in short format, and they only matter once
     * the subscription is cancelled.
     */
    val isCancelledSubscriptionTextVisible = subscription?.isCancelled ?: false
    val cancelledSubscriptionText: String = Strings.cancelledSubscriptionText.format(subscription?.renewalTimestampDate?.formatDate(DateFormatStyle.Short))

    val acquirableSubscriptionButtonIcon = Images.disclosure
    val acquirableSubscriptionIconColor = colors.onSurface
    /**
     * Starts as true so an unpurchased row shows the disclosure icon right away.
     */
    val isSubscriptionAcquirable =
        isPurchased.mapLatest { !it }.toInitializedObservable(true, coroutineScope)

    /**
     * The last row in the list draws no separator below it.
     */
    val shouldDrawSeparator = !isLast

    private val cancelSubscriptionDialogTitle = Strings.cancelSubscriptionDialogTitle
    private val cancelSubscriptionDialogText: String =
        Strings.cancelSubscriptionDialogText.format(
            subscriptionPlan.name,
            subscription?.renewalTimestampDate?.formatDate(DateFormatStyle.Short),
        )

    private val confirmSubscriptionDialogTitle = Strings.confirmSubscriptionDialogTitle
    /**
     * Started eagerly so the sign-up alert can read the latest fee through value. It stays empty
     * until the configuration first emits.
     */
    private val confirmSubscriptionDialogText = periodFee.mapLatest {
        Strings.confirmSubscriptionDialogText.format(
            subscriptionPlan.name,
            it
        )
    }.stateIn(coroutineScope, SharingStarted.Eagerly, "")

    private val resumeSubscriptionDialogTitle = Strings.resumeSubscriptionDialogTitle
    private val resumeSubscriptionDialogText: String =
        Strings.resumeSubscriptionDialogText.format(
            subscriptionPlan.name,
        )

    /**
     * Resuming needs a purchased subscription that is cancelled and not yet expired. If any of
     * these fails, the resume button stays hidden and the handler does nothing.
     */
    private val canUndoCancellation = isPurchased.mapLatest { isPurchased ->
        isPurchased && subscription != null && subscription.isCancelled && !subscription.isExpired()
    }.stateIn(coroutineScope, SharingStarted.Eagerly, false)
    val isResumeButtonVisible =
        canUndoCancellation.toInitializedObservable(false, coroutineScope)
    val isResumeButtonEnabled =
        canUndoCancellation.toInitializedObservable(false, coroutineScope)

    private val errorDialogTitle = Strings.errorDialogTitle
    private val errorDialogMessage = Strings.errorDialogMessage

    /**
     * Does nothing for a row that is already purchased. Choosing the sign-up action starts the
     * purchase in the view model's own scope, so it is not tied to the alert's coroutine.
     */
    fun onSubscriptionPressed() {
        coroutineScope.launch {
            if (!isPurchased.value) {
                val signUpAlert = alertBuilder?.buildAlert(this) {
                    setTitle(confirmSubscriptionDialogTitle)
                    setMessage(confirmSubscriptionDialogText.value)
                    addActions(
                        Alert.Action(
                            Strings.dialogButtonNo,
                            Alert.Action.Style.NEGATIVE
                        ) {},
                        Alert.Action(
                            Strings.signUpButton,
                            Alert.Action.Style.POSITIVE
                        ) { coroutineScope.launch { signUpSubscriptionAction() } }
                    )
                }
                signUpAlert?.showAsync {}
            }
        }
    }

    fun onCancelPressed() {
        coroutineScope.launch {
            // The check runs again at press time, so a press from a stale button does not open a
            // dialog.
            if (isSubscriptionCancellationAvailable.value) {
                val cancelAlert = alertBuilder?.buildAlert(this) {
                    setTitle(cancelSubscriptionDialogTitle)
                    setMessage(cancelSubscriptionDialogText)
                    addActions(
                            Alert.Action(
                                Strings.dialogButtonNo,
                                Alert.Action.Style.NEGATIVE
                            ) {},
                            Alert.Action(
                                Strings.dialogButtonCancel,
                                Alert.Action.Style.POSITIVE
                            ) { coroutineScope.launch { cancelSubscriptionAction() } }
                    )
                }
                cancelAlert?.showAsync {}
            }
        }
    }

    fun onResumeSubscriptionPressed() {
        coroutineScope.launch {
            if (canUndoCancellation.value) {
                // Same pattern as cancel: the guard is checked first, then a confirm alert is
                // shown, and the renew button triggers the service call.
                val resumeAlert = alertBuilder?.buildAlert(this) {
                    setTitle(resumeSubscriptionDialogTitle)
                    setMessage(resumeSubscriptionDialogText)
                    addActions(
                        Alert.Action(
                            Strings.dialogButtonNo,
                            Alert.Action.Style.NEGATIVE
                        ) {},
                        Alert.Action(
                            Strings.dialogButtonRenew,
                            Alert.Action.Style.POSITIVE
                        ) { coroutineScope.launch { resumeSubscriptionAction() } },
                    )
                }
                resumeAlert?.showAsync {}
            }
        }
    }

    /**
     * Uses the view model scope because the suspend actions that call it have no scope receiver.
     * The message is filled with the name of the failed action.
     */
    private fun buildErrorDialog(subscriptionActions: SubscriptionActions)
        = alertBuilder?.buildAlert(coroutineScope) {
        setTitle(errorDialogTitle)
        setMessage(errorDialogMessage.format(when(subscriptionActions) {
            SubscriptionActions.PURCHASE -> Strings.purchaseSubscriptionAction
            SubscriptionActions.CANCEL -> Strings.cancelSubscriptionAction
            SubscriptionActions.RESUME -> Strings.resumeSubscriptionAction
        }))
        addActions(Alert.Action(
            Strings.dialogButtonOk,
            Alert.Action.Style.NEUTRAL
        ) {})
    }

    /**
     * Without a subscription there is nothing to cancel, so an error is shown instead. Otherwise
     * the service gets the uid as it is at this moment.
     */
    private suspend fun cancelSubscriptionAction() {
        val userId =  userId.value
        if (subscription == null) {
            buildErrorDialog(SubscriptionActions.CANCEL)?.showAsync {}
        } else {
            subscriptionsService.cancelSubscription(userId, subscription)
        }
    }

    private suspend fun resumeSubscriptionAction() {
        val userId =  userId.value
        if (subscription == null) {
            buildErrorDialog(SubscriptionActions.RESUME)?.showAsync {}
        } else {
            subscriptionsService.resumeSubscription(userId, subscription)
        }
    }

    /**
     * Gets a payment URL for this plan and opens it in the browser. A null URL shows the purchase
     * error dialog.
     */
    private suspend fun signUpSubscriptionAction() {
        val url = paymentService.acquireSubscriptionUrl(subscriptionPlan.uid)
        if (url != null) {
            externalAppService.openBrowser(url)
        } else {
            buildErrorDialog(SubscriptionActions.PURCHASE)?.showAsync {}
        }
    }

    /**
     * Selects the action name used in the error dialog message.
     */
    private enum class SubscriptionActions {PURCHASE,CANCEL,RESUME}

    /**
     * The free start time with its unit, as in "30 min"; empty without one.
     */
    private fun String?.freeTimeGapTextMapper(unit: String): String = this?.let { "$it $unit" }.orEmpty()
}
