/*
 * Shared base for journey content screens that show a duration and a fee, adding payment
 * awareness. It tracks whether the logged-in account is INACTIVE and, while it is, blanks the
 * price label. Subclasses supply durationText and feeText, and this class derives same-width
 * strings from them by zeroing digits, so layouts can size to the widest value.
 */
package bike.x.shared.viewModels.journey.content

import bike.x.shared.models.AccountState
import bike.x.shared.models.RectCorner
import bike.x.shared.models.Strings
import bike.x.shared.models.journey.FinishedJourneysActions
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.models.view.InfoItem
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.util.CommonUtils

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

import org.koin.core.component.KoinComponent

abstract class BasePaymentJourneyContentViewModel(
    journeyInfo: JourneyInfo,
    roundedCorners: List<RectCorner>,
    journeyRemover: FinishedJourneysActions,
    navigator: JourneyRoutingNavigator
) :
    BaseJourneyContentViewModel(journeyInfo, roundedCorners, journeyRemover, navigator), KoinComponent {
    /**
     * It switches to the new user's account-state flow each time the logged-in user changes,
     * dropping the previous one, and no user gives false. It is started eagerly with false, so the
     * price label shows until an INACTIVE state arrives.
     */
    protected val requiresPaymentInfo: StateFlow<Boolean> = authService.loggedInUser.flatMapLatest {
        if (it == null) {
            flowOf(false)
        } else {
            it.accountState().map { accountState ->
                accountState == AccountState.INACTIVE
            }
        }
    }.stateIn(coroutineScope, SharingStarted.Eagerly, false)

    protected val durationLabelText = Strings.journeyLabelDuration.uppercase()

    protected val feeLabelText: Flow<String> = requiresPaymentInfo.mapLatest {
        if (!it) {
            Strings.journeyLabelPrice.uppercase()
        } else {
            // A blank string of the label's length, so hiding the price label while payment info is required keeps its width.
            CommonUtils.createEmptySpaceString(Strings.journeyLabelPrice.length)
        }
    }

    /**
     * Four blank placeholders serve as the loading skeleton.
     */
    override val skeletonInfoItems: List<InfoItem> = listOf(
        InfoItem("", secondaryText = ""),
        InfoItem("", secondaryText = ""),
        InfoItem("", secondaryText = ""),
        InfoItem("", secondaryText = "")
    )

    /**
     * Each call builds a new observable in coroutineScope. Digits map one for one, for example
     * "12:45" becomes "00:00", so the character count is kept.
     */
    fun getMaxWidthDurationText(): FlowInitializedObservable<String> {
        return durationText.mapLatest {
            it.replaceDigitsWithZeros()
        }.toInitializedObservable("", coroutineScope)
    }

    fun getMaxWidthFeeText(): FlowInitializedObservable<String> {
        return feeText.mapLatest {
            it.replaceDigitsWithZeros()
        }.toInitializedObservable("", coroutineScope)
    }

    /**
     * 0 is excluded because zeros need no replacing. Separators, letters and currency signs are
     * left unchanged.
     */
    private val numbersRegex: Regex = Regex("[1-9]")
    private fun String.replaceDigitsWithZeros(): String {
        return this.replace(numbersRegex, "0")
    }

    /**
     * These are supplied by subclasses and read by the max-width helpers above.
     */
    protected abstract val durationText: Flow<String>

    protected abstract val feeText: Flow<String>
}
