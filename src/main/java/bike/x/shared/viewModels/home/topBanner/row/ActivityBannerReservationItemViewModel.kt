/*
 * Looks up one parking spot and follows the user's reservations there. It turns them into a
 * pluralised count title, the spot's name, and a countdown for the first reservation that is
 * recomputed on every timer tick. A missing spot counts as no reservations, so the title gets a
 * count of 0 and the name and time become null.
 */
package bike.x.shared.viewModels.home.topBanner.row

import bike.x.shared.models.Plurals
import bike.x.shared.models.Strings
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.TimerService
import bike.x.shared.viewModels.reservation.remainingTime
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.inject

/**
 * The row of the user's reservations at one parking spot: their number, the spot's name and the
 * time left of the first one.
 */
class ActivityBannerReservationItemViewModel(
    val parkingSpotId: String,
    isSelected: Flow<Boolean>,
    onSelected: (BaseActivityBannerItemViewModel) -> Unit,
) : BaseActivityBannerItemViewModel(parkingSpotId, isSelected, onSelected) {

    private val parkingSpotsService: ParkingSpotsService by inject()
    private val timerService: TimerService by inject()

    private val parkingSpot = parkingSpotsService.parkingSpot(parkingSpotId)
    /**
     * Switches to the new spot's reservation flow whenever the spot is emitted again. A null spot
     * yields an empty list rather than stopping the chain.
     */
    private val reservations = parkingSpot.flatMapLatest { it?.userReservations ?: flowOf(emptyList()) }

    override val titleLabelText: FlowInitializedObservable<String> =
        reservations.mapLatest { Plurals.activityBannerActiveReservations(it.size) }.toInitializedObservable("", coroutineScope)
    val nameLabelText: FlowInitializedObservable<String?> = parkingSpot.mapLatest { it?.name }.toInitializedObservable(null, coroutineScope)
    val expiresInLabelText: String = Strings.activityBannerReservationExpiresIn
    /**
     * The tick is combined in because remainingTime reads the current clock, so the countdown must
     * be recomputed even when the reservations stay the same. The value is null when there is no
     * reservation or when its creation time or lifetime is still unknown.
     */
    val timeLabelText: FlowInitializedObservable<String?> =
        combine(reservations, timerService.tick) { reservations, _ -> reservations.firstOrNull()?.remainingTime() }
            .toInitializedObservable(null, coroutineScope)
}
