/*
 * A shared base for the home screen view models: it turns the navigator's routing state into
 * visibility flags and selected-item states for the views, and combines auth, permission and
 * journey streams into an activity banner flag. Most flags are initialized observables tied to
 * coroutineScope, so they hold a default until their source first emits. The init block starts two
 * long-running collectors: one prunes finished journeys on some routes, the other starts or stops
 * geo parking spot tracking for beacon variants. Payment deep links are parsed, may raise an alert
 * from the current direct-payment state, and always end on the Root route.
 */
package bike.x.shared.viewModels.home.variants

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.links.PaymentSetupResponse
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.LinksService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PermissionsService
import bike.x.shared.service.TimerServiceManaged
import bike.x.shared.service.UserAuthService

import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.logging.info

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * alertBuilder is the presenter both alert helpers below build their alerts with; subclasses
 * supply observeNavigationEvents.
 */
sealed class BaseHomeViewModel(
    val alertBuilder: BaseAlertPresenter.Builder
) : BaseViewModel(), KoinComponent {

    val appVariant: AppVariant by inject()
    val navigator: HomeRoutingNavigator by inject()
    protected val userAuthService: UserAuthService by inject()
    protected val parkingSpotsService: ParkingSpotsService by inject()
    protected val linksService: LinksService by inject()
    private val timerService: TimerServiceManaged by inject()
    private val permissionsService: PermissionsService by inject()
    internal val geoParkingSpotsService: GeoParkingSpotService by inject()
    private val journeysService: JourneysService by inject()
    /**
     * Unlike the lazily injected services above, this repo is resolved at construction and is
     * given the view model's own coroutine context as a parameter.
     */
    internal val journeyChanges: ActiveJourneysStateRepo = get { parametersOf(coroutineScope.coroutineContext) }

    /**
     * For each non-null logged-in user, it takes the first subscription whose isPaymentDirect flow
     * first yields true and emits its paymentState, or null if none matches. For example,
     * subscriptions [A(direct=false), B(direct=true, PENDING)] give PENDING. transformLatest drops
     * the previous user's stream when the user changes.
     */
    private val paymentState = userAuthService.loggedInUser.filterNotNull().transformLatest { user ->
        emitAll(
            user.validSubscriptions.mapLatest { subscriptions ->
                subscriptions.find { it.isPaymentDirect.first() }
            }.mapLatest { it?.paymentState }
        )
    }

    /**
     * A logged-out state maps to an empty list, so the flag is false then; distinctUntilChanged
     * emits only when the flag flips.
     */
    private val hasReservations = userAuthService.authUserState.transformLatest { state ->
        emitAll(
            when (state) {
                is AuthUserState.LoggedIn -> state.user.activeReservations
                AuthUserState.NotLoggedIn -> flowOf(listOf())
            }
        )
    }.mapLatest { it.isNotEmpty() }.distinctUntilChanged()

    /**
     * Eagerly shared with false as the seed, so until the permission service emits, beacon
     * tracking acts as if no permission request is needed.
     */
    protected val shouldAskPermissions = permissionsService.areAllPermissionGranted
        .mapLatest {
            !it
        }.stateIn(
            coroutineScope,
            SharingStarted.Eagerly,
            false
        )

    /**
     * Unlike hasActiveJourneys below, this stays a cold flow without a seed value.
     */
    protected val hasJourneys = journeyChanges.journeys.mapLatest { it.isNotEmpty() }.distinctUntilChanged()
    protected val hasActiveJourneys = journeysService.activeJourneys.mapLatest { it.isNotEmpty() }
        .stateIn(
            coroutineScope,
            SharingStarted.Eagerly,
            false
        )

    /**
     * Each visibility flag maps the same routing stream to a Boolean; Profile and ActiveJourney
     * are matched by equality, the other states by type.
     */
    val isProfileVisible = navigator.routingState.mapLatest {
        it == HomeRoutingNavigator.RoutingState.Profile
    }.toInitializedObservable(false, coroutineScope)
    val isSelectAccountVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.SelectAccount
    }.toInitializedObservable(false, coroutineScope)
    val isRedirectViewVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.Redirect
    }.toInitializedObservable(false, coroutineScope)
    val isPermissionsViewVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.Permissions
    }.toInitializedObservable(false, coroutineScope)
    val isToastViewVisible = navigator.routingState.mapLatest {
        // The toast shows only on Root and starts visible, matching the initial true.
        it == HomeRoutingNavigator.RoutingState.Root
    }.toInitializedObservable(true, coroutineScope)
    val isParkingSpotVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.ParkingSpot
    }.toInitializedObservable(false, coroutineScope)

    val isActiveJourneyVisible = navigator.routingState.mapLatest {
        it == HomeRoutingNavigator.RoutingState.ActiveJourney
    }.toInitializedObservable(false, coroutineScope)
    val isBookingOverviewVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.Booking
    }.toInitializedObservable(false, coroutineScope)
    /**
     * combine waits for both inputs; hasActiveJourneys is seeded with false, so the banner updates
     * once reservations first emit.
     */
    open val isActivityBannerVisible = combine(hasReservations, hasActiveJourneys) { reservations, journeys ->
        reservations || journeys
    }.toInitializedObservable(false, coroutineScope)
    val isDamageReportVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.DamageReport
    }.toInitializedObservable(false, coroutineScope)

    val isToolbarViewVisible = navigator.routingState.mapLatest {
        // The when has no else and is used as a value, so any new routing state must be placed in
        // one of these branches to compile.
        when (it) {
            is HomeRoutingNavigator.RoutingState.Redirect, is HomeRoutingNavigator.RoutingState.Profile, is HomeRoutingNavigator.RoutingState.SelectAccount -> false
            is HomeRoutingNavigator.RoutingState.Root, is HomeRoutingNavigator.RoutingState.ActiveJourney, is HomeRoutingNavigator.RoutingState.ParkingSpot, is HomeRoutingNavigator.RoutingState.DamageReport, is HomeRoutingNavigator.RoutingState.Booking, is HomeRoutingNavigator.RoutingState.Permissions -> true
        }
    }.toInitializedObservable(true, coroutineScope)


    /**
     * filterIsInstance drops other states, so this keeps the last parking spot state after
     * navigating away; it is null until one is first selected.
     */
    val selectedParkingSpotState = navigator.routingState
        .filterIsInstance<HomeRoutingNavigator.RoutingState.ParkingSpot>()
        .toInitializedObservable(null, coroutineScope)

    val reportDamageState = navigator.routingState
        .filterIsInstance<HomeRoutingNavigator.RoutingState.DamageReport>()
        .toInitializedObservable(null, coroutineScope)

    val toastLabelText = Strings.mapSelectParkingSpotText

    /**
     * Title and message both skip null states and re-derive from paymentState, so they follow the
     * same subscription choice.
     */
    private val paymentAlertTitle: Flow<String> = paymentState.filterNotNull().mapLatest { paymentKey ->
        when (paymentKey) {
            PaymentState.PENDING -> Strings.paymentSetupPendingTitle
            PaymentState.REJECTED -> Strings.paymentSetupRejectedTitle
            PaymentState.VALID -> Strings.paymentSetupSuccessTitle
            PaymentState.REQUIRED -> "User requires payment for this subscription"
        }
    }

    private val paymentAlertMessage: Flow<String> = paymentState.filterNotNull().mapLatest { paymentKey ->
        when (paymentKey) {
            PaymentState.PENDING -> Strings.paymentSetupPendingMessage
            PaymentState.REJECTED -> Strings.paymentSetupRejectedMessage
            PaymentState.VALID -> Strings.paymentSetupSuccessMessage
            PaymentState.REQUIRED -> "User requires payment for this subscription"
        }
    }

    abstract fun observeNavigationEvents()

    /**
     * Declared after every property initializer, so shouldAskPermissions and the other flows exist
     * before these collectors start.
     */
    init {
        observeBeaconsIfNecessary()
        addFinishedJourneyRemover()
    }

    /**
     * Collects for the life of coroutineScope; every emission of ParkingSpot, Profile or Root
     * clears finished journeys, including repeats of the same state.
     */
    private fun addFinishedJourneyRemover() {
        coroutineScope.launch {
            navigator.routingState.collect {
                if (
                    it is HomeRoutingNavigator.RoutingState.ParkingSpot ||
                    it == HomeRoutingNavigator.RoutingState.Profile ||
                    it == HomeRoutingNavigator.RoutingState.Root
                ) {
                    journeyChanges.removeAllFinished()
                }
            }
        }
    }

    /**
     * The timer runs on the resume scope, so it is started on every resume and stopped on every
     * pause.
     */
    override fun onResume(coroutineScope: CoroutineScope) {
        super.onResume(coroutineScope)
        timerService.start(coroutineScope)
    }

    override fun onPause() {
        super.onPause()
        timerService.stop()
    }

    /**
     * If the URL does not parse as a PaymentSetupResponse, it goes straight to Root with no alert.
     * paymentState.first() waits until a logged-in user and their subscriptions have emitted.
     */
    fun handlePaymentLinksResponse(url: String) {
        coroutineScope.launch {
            linksService.handleDeepLinkResult(url, PaymentSetupResponse.serializer())?.let { result ->
                info {"result is $result"}
                // Without a direct-payment subscription there is no payment state, so the alert is
                // skipped as well. The alert is shown with showAsync, so navigation does not wait
                // for it to be dismissed.
                if (paymentState.first() != null) showPaymentErrorDialog(paymentAlertTitle.first(), paymentAlertMessage.first())
                navigator.navigate(HomeRoutingNavigator.RoutingState.Root)
            } ?: run { navigator.navigate(HomeRoutingNavigator.RoutingState.Root) }
        }
    }

    // Geo parking spot tracking runs only while a journey, damage report or parking spot is shown
    private fun observeBeaconsIfNecessary() {
        // Variants that do not use beacons never start the combine below, so geo tracking is never
        // started or stopped here.
        if (appVariant.usesBeacons) {
            coroutineScope.launch {
                // Reruns on every permission or route change. `this` is the launched coroutine's
                // scope, so tracking started here is tied to this collector. While permissions are
                // still needed on a tracked route, tracking is neither started nor stopped.
                combine(shouldAskPermissions, navigator.routingState) { shouldAsk, navigationState ->
                    if (
                        navigationState == HomeRoutingNavigator.RoutingState.ActiveJourney ||
                        navigationState is HomeRoutingNavigator.RoutingState.DamageReport ||
                        navigationState is HomeRoutingNavigator.RoutingState.ParkingSpot
                    ) {
                        if (!shouldAsk) {
                            geoParkingSpotsService.start(this)
                        }
                    } else {
                        geoParkingSpotsService.stop()
                    }
                }.collect()
            }
        }
    }

    /**
     * show() suspends until the user dismisses the alert and returns the chosen action; matching
     * OK only logs.
     */
    protected suspend fun showGenericLinkErrorAlert(title: String, message: String, coroutineScope: CoroutineScope) {
        val okAction = Alert.Action(Strings.dialogButtonOk)
        buildAlert(alertBuilder, coroutineScope) {
            setTitle(title)
            setMessage(message)
            addActions(okAction)
        }.show().also {
            if (it == okAction) {
                debug { "hide toast view" }
            }
        }
    }

    /**
     * Built on the view model's own scope and shown with showAsync, so callers do not wait for
     * dismissal.
     */
    private fun showPaymentErrorDialog(
        title: String,
        message: String
    ) {
        val okButtonText = Strings.dialogButtonOk
        buildAlert(alertBuilder, coroutineScope) {
            setTitle(title)
            setMessage(message)

            addActions(
                Alert.Action(okButtonText, Alert.Action.Style.POSITIVE)
            )
        }.showAsync {
            debug { "Payment setup alert is showing" }
        }
    }
}
