package bike.x.shared.viewModels.reservation

import bike.x.shared.models.data.Reservation
import bike.x.shared.util.asDate
import bike.x.shared.util.asDuration
import com.splendo.kaluga.base.utils.DefaultKalugaDate
import kotlinx.coroutines.flow.firstOrNull

/**
 * The time left before the reservation ends: its creation plus the reservation lifetime (seconds)
 * of its subscription's plan; null while either is unknown.
 */
internal suspend fun Reservation.remainingTime(): String? {
    val created = data.creationTimestamp?.asDate ?: return null
    val lifetime = subscription.firstOrNull()?.subscriptionPlan?.firstOrNull()?.reservationLifetime ?: return null
    return (created.millisecondSinceEpoch + lifetime * 1000L - DefaultKalugaDate.now().millisecondSinceEpoch).asDuration()
}
