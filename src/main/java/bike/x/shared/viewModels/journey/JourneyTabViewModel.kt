/*
 * Builds the display state for one tab in a journey tab bar, which is either a tab for a journey's
 * bike or an add tab. For a journey tab it looks up the bike by id, follows that bike's lock and
 * the lock's state, and maps each state to an icon and a color. Add tabs get a fixed plus icon and
 * color. The separator, selection and corner flows passed in are collected in the view model's
 * coroutine scope and start from defaults until they emit.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.ButtonWidth
import bike.x.shared.models.RectCorner
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Lock
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.BikesService

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.resources.Image

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class JourneyTabViewModel(
    val type: TabType,
    isHorizontalSeparatorVisible: Flow<Boolean>,
    isVerticalSeparatorVisible: Flow<Boolean>,
    isSelected: Flow<Boolean>,
    val roundedCorners: List<RectCorner>,
    backgroundRoundedCorners: Flow<List<RectCorner>>,
    val onSelected: (TabType) -> Unit
) : BaseViewModel(true), KoinComponent {

    companion object {
        /**
         * Default id for add tabs. Because the uid also includes the index, two add tabs with this
         * id still get different uids when their indices differ.
         */
        const val ADD_TAB_ID = "ADD_BIKE"
    }

    private val bikesService: BikesService by inject()
    private val colors: Colors by inject()
    /**
     * Add tabs have no bike, so a flow of a single null keeps the lock chain below the same for
     * both tab types.
     */
    private val bike: Flow<Bike?> = when (type) {
        is TabType.Journey -> bikesService.bikeById(type.journeyInfo.bikeId)
        is TabType.Add -> flowOf(null)
    }

    // Follows the bike's lock, then that lock's state; null when there is no bike or lock
    private val lockState: Flow<Lock.LockState?> = bike
        .flatMapLatest { it?.lock ?: flowOf(null) }
        .flatMapLatest { it?.state ?: flowOf(null) }

    private val index = type.index
    val id = when (type) {
        is TabType.Journey -> type.journeyInfo.journeyId
        is TabType.Add -> type.id
    }
    /**
     * Joins the index and the id, so index 2 with journey "j1" gives "2_j1". The same journey at
     * another index gets a different uid.
     */
    val uid = "${index}_${id}"
    /**
     * Shows the unlocked image until the first lock state arrives. Only UNLOCKING and LOCKED show
     * the locked image. A disconnecting or disconnected lock shows it only once the journey is
     * finished.
     */
    val icon: FlowInitializedObservable<Image> = lockState.mapLatest {
        when (type) {
            is TabType.Journey -> when (it) {
                null -> Images.unlocked
                Lock.LockState.CONNECTING -> Images.unlocked
                Lock.LockState.CONNECTED -> Images.unlocked
                Lock.LockState.WAITING_FOR_USER -> Images.unlocked
                Lock.LockState.UNLOCKING -> Images.locked
                Lock.LockState.UNLOCKED -> Images.unlocked
                Lock.LockState.LOCKING -> Images.unlocked
                Lock.LockState.LOCKED -> Images.locked
                Lock.LockState.DISCONNECTING -> if (type.journeyInfo.isFinished()) Images.locked else Images.unlocked
                Lock.LockState.DISCONNECTED -> if (type.journeyInfo.isFinished()) Images.locked else Images.unlocked
            }
            is TabType.Add -> Images.plus
        }
    }.toInitializedObservable(Images.unlocked, coroutineScope)
    /**
     * Follows the same cases as icon. States that show the locked image get the pause color, and a
     * finished journey whose lock is disconnecting or disconnected gets the error color.
     */
    val iconColor: FlowInitializedObservable<Int> = lockState.mapLatest {
        when (type) {
            is TabType.Journey -> when (it) {
                null -> colors.unlock
                Lock.LockState.CONNECTING -> colors.unlock
                Lock.LockState.CONNECTED -> colors.unlock
                Lock.LockState.WAITING_FOR_USER -> colors.unlock
                Lock.LockState.UNLOCKING -> colors.pause
                Lock.LockState.UNLOCKED -> colors.unlock
                Lock.LockState.LOCKING -> colors.unlock
                Lock.LockState.LOCKED -> colors.pause
                Lock.LockState.DISCONNECTING -> if (type.journeyInfo.isFinished()) colors.error else colors.unlock
                Lock.LockState.DISCONNECTED -> if (type.journeyInfo.isFinished()) colors.error else colors.unlock
            }
            is TabType.Add -> colors.onBackground2
        }
    }.toInitializedObservable(colors.unlock, coroutineScope)
    /**
     * Journey tabs are labelled with the bike id, while add tabs have no text.
     */
    val text = when (type) {
        is TabType.Journey -> type.journeyInfo.bikeId
        is TabType.Add -> null
    }

    val isHorizontalSeparatorVisible = isHorizontalSeparatorVisible.toInitializedObservable(false, coroutineScope)
    val isVerticalSeparatorVisible = isVerticalSeparatorVisible.toInitializedObservable(false, coroutineScope)
    val isSelected = isSelected.toInitializedObservable(false, coroutineScope)
    val backgroundRoundedCorners = backgroundRoundedCorners.toInitializedObservable(emptyList(), coroutineScope)

    /**
     * Journey tabs always use a flexible width, and add tabs take the width they were given.
     */
    val buttonWidth = when (type) {
        is TabType.Journey -> ButtonWidth.FLEXIBLE
        is TabType.Add -> type.buttonWidth
    }

    /**
     * index is open so each data subclass overrides it with its own constructor property, which
     * makes index part of that subclass's equals and copy.
     */
    sealed class TabType(open val index: Int) {
        data class Journey(override val index: Int, val journeyInfo: JourneyInfo) : TabType(index)
        data class Add(override val index: Int, val buttonWidth: ButtonWidth, val id: String = ADD_TAB_ID) : TabType(index)
    }
}
