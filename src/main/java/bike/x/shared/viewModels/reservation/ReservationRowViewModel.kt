/*
 * Presents one reservation as a row: its bike type as the title, a countdown recomputed from the
 * clock on every timer tick, and a cancel action that hands the reservation to the reservation
 * service in the view model's scope.
 */
package bike.x.shared.viewModels.reservation

import bike.x.shared.models.Strings
import bike.x.shared.models.data.Reservation
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.TimerService
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * One of the user's reservations at a parking spot, with the time left and a cancel button.
 */
class ReservationRowViewModel(private val reservation: Reservation) : BaseViewModel(), KoinComponent {

    private val reservationsService: ReservationsService by inject()
    private val timerService: TimerService by inject()

    val titleText: String = reservation.bikeType.localizedValue()
    val expiresInLabelText: String = Strings.activityBannerReservationExpiresIn
    /**
     * orEmpty keeps the label blank, rather than null, while the creation time or lifetime is
     * unknown.
     */
    val timeLabelText: FlowInitializedObservable<String> =
        timerService.tick.mapLatest { reservation.remainingTime().orEmpty() }.toInitializedObservable("", coroutineScope)
    val cancelButtonTitle: String = Strings.cancelText

    /**
     * The cancellation runs in the background, and its outcome is not reported back through this
     * view model.
     */
    fun onCancelPressed() {
        coroutineScope.launch { reservationsService.cancelReservation(reservation) }
    }
}
