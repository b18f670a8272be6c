/*
 * Drives the lock-bike screen. The title shows the journey's bike id, and the description and
 * animation switch between chain-lock and plain-lock variants. The switch depends on whether the
 * app variant requires a chain lock and a parking spot is in range. Closing routes back to the
 * root of whichever navigator kind was passed in.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.navigation.RoutingNavigator
import bike.x.shared.resources.Animations
import bike.x.shared.resources.Colors
import bike.x.shared.service.GeoParkingSpotService

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.FlowObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.observable.toUninitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LockBikeViewModel(
    private val journeyInfo: JourneyInfo,
    private val navigator: RoutingNavigator<*>
) : BaseViewModel(), KoinComponent {

    /**
     * These are resolved lazily through Koin, but all three are read during construction, so they
     * must be registered before this view model is created.
     */
    private val appVariant: AppVariant by inject()
    private val geoParkingSpotService: GeoParkingSpotService by inject()
    private val colors: Colors by inject()

    private val isChainRequired = appVariant.requiresChainLock
    /**
     * This is true only when the variant requires a chain lock and the emitted spot is non-null.
     * For example, requiresChainLock true with a null spot gives false.
     */
    private val isChainLockRequiredToFinishJourney: Flow<Boolean> = geoParkingSpotService.firstInRangeParkingSpot.mapLatest {
        isChainRequired && it != null
    }

    val isChatButtonVisible = appVariant.isChatEnabled

    val title = Strings.lockBikeWithIdFormat.format(journeyInfo.bikeId)

    /**
     * It starts as an empty string until the parking-spot flow first emits, so no description
     * shows until then.
     */
    val text: FlowInitializedObservable<String> = isChainLockRequiredToFinishJourney.mapLatest {
        if (it) {
            Strings.lockDescriptionInsideParking
        } else {
            Strings.lockDescriptionOutsideParking
        }
    }.toInitializedObservable("", coroutineScope)

    val verifyText = Strings.lockVerifyInstructions

    val animationColor = colors.onPrimary

    /**
     * It is uninitialized rather than given a default, so observers receive no animation id before
     * the first emission.
     */
    val animation: FlowObservable<Int> = isChainLockRequiredToFinishJourney.mapLatest {
        if (it) {
            Animations.closeChainLockAnimation
        } else {
            Animations.closeLockAnimation
        }
    }.toUninitializedObservable(coroutineScope)

    /**
     * Only the two navigator kinds are handled, and any other kind makes the press do nothing. The
     * journey navigator returns to the root for this same journeyInfo.
     */
    fun onClosePressed() {
        when (navigator) {
            is JourneyRoutingNavigator -> navigator.navigate(JourneyRoutingNavigator.RoutingState.Journey.Root(journeyInfo))
            is DamageReportRoutingNavigator -> navigator.navigate(DamageReportRoutingNavigator.RoutingState.Root)
            else -> {
                /* no-op */
            }
        }
    }

    fun onChatPressed() {
        navigator.showChat()
    }
}
