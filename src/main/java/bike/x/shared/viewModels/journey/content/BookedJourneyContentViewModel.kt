/*
 * Builds the info rows and bottom message for a journey that is still a booking, from the booking
 * repository's state and a timer tick. Only valid booking states pass through, so both outputs
 * keep their last value while the repository holds any other state. The rows are recomputed on
 * every tick so the countdown moves even when the booking does not change, and they show skeleton
 * rows until every combined flow has emitted.
 */
package bike.x.shared.viewModels.journey.content

import bike.x.shared.models.RectCorner
import bike.x.shared.models.journey.FinishedJourneysActions
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.models.view.InfoItem
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.resources.TextStyles
import bike.x.shared.service.TimerService
import bike.x.shared.util.asDuration

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.InitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.base.utils.DefaultKalugaDate

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class BookedJourneyContentViewModel(
    journeyInfo: JourneyInfo,
    roundedCorners: List<RectCorner>,
    journeyRemover: FinishedJourneysActions,
    navigator: JourneyRoutingNavigator,
) : BaseJourneyContentViewModel(journeyInfo, roundedCorners, journeyRemover, navigator), KoinComponent {

    private val timerService: TimerService by inject()
    private val bookingStateRepo: BookingStateRepo by inject()

    /**
     * Declared after bookingStateRepo because it reads that lazy delegate during construction;
     * placed above it, the delegate would not yet be initialized.
     */
    private val bookingStateAsFlow = bookingStateRepo.stateFlow.filterIsInstance<BookingState.Valid>()
    /**
     * Must stay above infoItems, which passes it as the initial value; only the status label is
     * filled in, the other cells show dashes.
     */
    override val skeletonInfoItems: List<InfoItem> = listOf(
        InfoItem("$statusLabelText", secondaryText = "-"),
        InfoItem("-", secondaryText = "-"),
        InfoItem("-", secondaryText = "-"),
    )

    override val infoItems: InitializedObservable<List<InfoItem>> =
        combine(bikeLabelText, statusText, bookingStateAsFlow, timerService.tick) { bikeLabel, status, bookingState, _ ->
            val (timerLabel, labelStyle) = when (bookingState) {
                is BookingState.Valid.NotStarted, is BookingState.Valid.Started, is BookingState.Valid.Expiring -> "REMAINING" to TextStyles.textOnBackground4Small
                is BookingState.Valid.Expired -> "OVERDUE" to TextStyles.textErrorSmall
            }
            // Milliseconds from now to the booking end: a booking ending at 10:30 read at 10:20
            // gives 600000, and once past the end the difference turns negative.
            val timerValue = bookingState.booking.run { endsAt.millisecondSinceEpoch - DefaultKalugaDate.now().millisecondSinceEpoch }.asDuration()
            // Expiring already gets the error style while its label still reads REMAINING; only
            // Expired changes the label too.
            val timerStyle = when (bookingState) {
                is BookingState.Valid.NotStarted, is BookingState.Valid.Started -> TextStyles.textOnBackground2Large
                is BookingState.Valid.Expiring, is BookingState.Valid.Expired -> TextStyles.textErrorLarge
            }
            listOf(
                InfoItem("$bikeLabel", secondaryText = "$bikeText"),
                InfoItem("$statusLabelText", secondaryText = status),
                InfoItem("$timerLabel", labelStyle, "$timerValue", timerStyle),
            )
        }.toInitializedObservable(skeletonInfoItems, coroutineScope)

    /**
     * NotStarted yields the literal INVALID; the empty initial string shows until the first valid
     * state arrives.
     */
    override val bottomText: FlowInitializedObservable<String> = bookingStateAsFlow.mapLatest { bookingState ->
        when (bookingState) {
            is BookingState.Valid.NotStarted -> "INVALID"
            is BookingState.Valid.Started, is BookingState.Valid.Expiring -> "You can ride and lock your bike anywhere."
            is BookingState.Valid.Expired -> "Return your bike/s!"
        }
    }.toInitializedObservable("", coroutineScope)
}
