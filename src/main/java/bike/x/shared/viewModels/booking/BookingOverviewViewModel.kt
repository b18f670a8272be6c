/*
 * Turns the booking repository's valid booking state and the bike types of the user's active
 * journeys into observable texts and a list of booking slots for a booking overview. Each public
 * value is a flow filtered to BookingState.Valid, mapped by state subtype, and turned into an
 * initialized observable in the view model's coroutine scope. Each one starts as an empty string
 * or an empty list until the first valid state arrives. The slot list combines the booking's
 * per-type limits with the bike types of active journeys, and those types are worked out again
 * whenever the journey list changes.
 */
package bike.x.shared.viewModels.booking

import bike.x.shared.models.BikeType
import bike.x.shared.models.Plurals
import bike.x.shared.models.Strings
import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.resources.AppColors
import bike.x.shared.resources.Images
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.shared.service.JourneysService
import bike.x.shared.util.asBookingDuration
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.DateFormatStyle
import com.splendo.kaluga.base.text.KalugaDateFormatter
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.base.utils.KalugaDate
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BookingOverviewViewModel : BaseViewModel(), KoinComponent {

    /**
     * Each variant keeps the primary text, and its defaults supply the look: a shared small text
     * style, a white-tinted check icon for Booked, and secondary text that is error-coloured for
     * Overdue and plain for Expired.
     */
    sealed class BookingItem(open val primaryText: String, val primaryTextStyle: TextStyle = TextStyles.textOnBackground2Small) {
        data class Available(override val primaryText: String) : BookingItem(primaryText)
        data class Booked(override val primaryText: String, val icon: Image = Images.check.tinted(AppColors().white)!!) : BookingItem(primaryText)
        data class Overdue(override val primaryText: String, val secondaryText: String, val secondaryTextStyle: TextStyle = TextStyles.textOnBackground3Small.copy(textColor = AppColors().error)) : BookingItem(primaryText)
        data class Expired(override val primaryText: String, val secondaryText: String, val secondaryTextStyle: TextStyle = TextStyles.textOnBackground3Small) : BookingItem(primaryText)
    }

    private val bookingStateRepo: BookingStateRepo by inject()
    private val journeysService: JourneysService by inject()

    /**
     * States that are not Valid are dropped here, so every observable built on this flow keeps its
     * last value while the booking is invalid.
     */
    private val bookingAsFlow = bookingStateRepo.stateFlow.filterIsInstance<BookingState.Valid>()

    val titleText = Strings.bookingOverviewTitle

    /**
     * A booking that has not started reads "starting at", and every later valid state reads
     * "started at". Both use the short date and time of startsAt.
     */
    val fromText = bookingAsFlow.map { bookingState ->
        val booking = bookingState.booking
        when (bookingState) {
            is BookingState.Valid.NotStarted -> Strings.bookingStartingAt.format(toBookingDateFormat(booking.startsAt), toBookingTimeFormat(booking.startsAt))
            is BookingState.Valid.Started,
            is BookingState.Valid.Expiring,
            is BookingState.Valid.Expired -> Strings.bookingStartedAt.format(toBookingDateFormat(booking.startsAt), toBookingTimeFormat(booking.startsAt))
        }
    }.toInitializedObservable(initialValue = "", coroutineScope = coroutineScope)

    /**
     * Before the start, this shows the rental length instead of an end time. Started and Expiring
     * show the end date and time, and Expired adds the overdue text after them.
     */
    val toText = bookingAsFlow.map { bookingState ->
        val booking = bookingState.booking
        when (bookingState) {
            is BookingState.Valid.NotStarted -> {
                // The booking's length, from its start to its end. A booking of one hour gives
                // 3 600 000 ms.
                val duration = bookingState.booking.endsAt.millisecondSinceEpoch.minus(bookingState.booking.startsAt.millisecondSinceEpoch)
                Strings.bookingRentalPeriod.format(duration.asBookingDuration())
            }
            is BookingState.Valid.Started,
            is BookingState.Valid.Expiring -> Strings.bookingToDate.format(toBookingDateFormat(booking.endsAt), toBookingTimeFormat(booking.endsAt))
            is BookingState.Valid.Expired -> Strings.bookingToDate.format(toBookingDateFormat(booking.endsAt), toBookingTimeFormat(booking.endsAt)) + " " + Strings.bookingOverdue
        }
    }.toInitializedObservable(initialValue = "", coroutineScope = coroutineScope)

    /**
     * Each journey's bike is itself a flow, mapped to its type, and combine emits the full list of
     * types whenever any of them changes. flatMapLatest drops the previous combination when the
     * journey list changes.
     */
    private val activeJourneysBikeTypes = journeysService.activeJourneys.flatMapLatest { activeJourneys ->
        val activeJourneysFlows = activeJourneys.map { it.bike.map { bike -> bike.type } }.distinct()
        // With no active journeys, a single empty list is emitted so that the slot list can still
        // be built.
        if (activeJourneysFlows.isEmpty()) flowOf(emptyList())
        else combine(activeJourneysFlows) { it.toList() }
    }

    // Per bike type: one item for each bike in use, then one for each slot still free
    val bookingItems = activeJourneysBikeTypes.combine(bookingStateRepo.stateFlow.filterIsInstance<BookingState.Valid>()) { activeJourneysBikeTypes, bookingState ->
        buildList {
                // For example, a type allowing 3 bikes with 1 active journey of that type gives 1
                // Booked and then 2 Available items. Once the booking has expired, it gives 1
                // Overdue and then 2 Expired items.
                bookingState.booking.maxPerBikeType.forEach { maxPerBikeType ->

                    val max = maxPerBikeType.maxAllowed
                    val localizedBikeType = maxPerBikeType.bikeType.localizedValue()
                    // Counts only the active journeys whose bike type equals this limit's type.
                    val journeysOfBikeType = activeJourneysBikeTypes.count() { it == maxPerBikeType.bikeType }
                    // If there are more journeys of this type than allowed, this is negative, and
                    // repeat then adds nothing.
                    val canBook = max - journeysOfBikeType

                    repeat(journeysOfBikeType) {
                        when (bookingState) {
                            is BookingState.Valid.NotStarted,
                            is BookingState.Valid.Started,
                            is BookingState.Valid.Expiring -> add(BookingItem.Booked(localizedBikeType))
                            is BookingState.Valid.Expired -> add(BookingItem.Overdue(localizedBikeType, Plurals.bookingReturnYourBikeLabel(activeJourneysBikeTypes.count())))
                        }
                    }
                    repeat(canBook) {
                        when (bookingState) {
                            is BookingState.Valid.NotStarted,
                            is BookingState.Valid.Started,
                            is BookingState.Valid.Expiring -> add(BookingItem.Available(localizedBikeType))
                            is BookingState.Valid.Expired -> add(BookingItem.Expired(localizedBikeType, Strings.bookingExpiredLabel))
                        }
                    }
                }
            }.toList()
        }.toInitializedObservable(initialValue = emptyList(), coroutineScope = coroutineScope)

    /**
     * Each valid state maps to one fixed footer string, with no booking data used.
     */
    val footerText = bookingStateRepo.stateFlow.filterIsInstance<BookingState.Valid>().map { bookingState ->
        when (bookingState) {
            is BookingState.Valid.NotStarted -> Strings.bookingOverviewFooterNotStarted
            is BookingState.Valid.Started -> Strings.bookingOverviewFooterStarted
            is BookingState.Valid.Expiring -> Strings.bookingOverviewFooterExpiring
            is BookingState.Valid.Expired -> Strings.bookingOverviewFooterExpired
        }
    }.toInitializedObservable(initialValue = "", coroutineScope = coroutineScope)

    /**
     * Both helpers use the Short style and serve fromText and toText for the start and end times.
     */
    private fun toBookingDateFormat(date: KalugaDate) = KalugaDateFormatter.dateFormat(DateFormatStyle.Short).format(date)
    private fun toBookingTimeFormat(date: KalugaDate) = KalugaDateFormatter.timeFormat(DateFormatStyle.Short).format(date)

}
