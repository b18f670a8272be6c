/*
 * Drives the journey screen by turning the repository's stream of active journeys into resolved
 * journey data, a tab bar that wraps into rows with its own separator and corner styling, and
 * routing decisions made through the navigator. Repository changes feed allJourneys, which feeds
 * both the resolved journeys state and the tab builder. Each rebuild of the tabs also picks which
 * tab to select, and selecting a tab writes selectedIndex and selectedTabJourneyId before it
 * navigates. The per-tab styling flows all derive from selectedIndex, so a change of selection
 * restyles the existing tabs without rebuilding them. Two coroutines started in init connect the
 * bikes of active journeys and react to journey status changes.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.AppVariant
import bike.x.shared.models.AppVariantType
import bike.x.shared.models.ButtonWidth
import bike.x.shared.models.RectCorner
import bike.x.shared.models.Strings
import bike.x.shared.models.TabColumn
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.journey.JourneyChangesData
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.navigation.JourneyRoutingNavigator.RoutingState
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.UserAuthService
import bike.x.shared.viewModels.journey.JourneyTabViewModel.TabType

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Koin supplies the injected services lazily on first use, and the coroutineScope that every flow
 * here is started in comes from BaseViewModel.
 */
class JourneyViewModel(val navigator: JourneyRoutingNavigator) : BaseViewModel(true), KoinComponent {

    private val appVariant: AppVariant by inject()
    private val userAuthService by inject<UserAuthService>()
    private val geoParkingSpotService: GeoParkingSpotService by inject()
    private val journeysService: JourneysService by inject()
    val journeyChangesRepo: ActiveJourneysStateRepo by inject()
    val appVariantType: AppVariantType = appVariant.type

    /**
     * Started eagerly so that showSelectBikeIfNeeded can read the latest in-range spot from value
     * without waiting; it stays null until the service emits a spot.
     */
    private val firstFoundParkingSpot: StateFlow<ParkingSpot?> = geoParkingSpotService.firstInRangeParkingSpot
        .stateIn(
            coroutineScope,
            SharingStarted.Eagerly,
            null
        )

    /**
     * When collectors lag, the oldest buffered changes are dropped. The last change is replayed to
     * each new collector, which lets selectTab read the current change with firstOrNull without
     * suspending for a new one.
     */
    private val journeyChanges: SharedFlow<JourneyChangesData> = journeyChangesRepo
        .journeys
        .buffer(onBufferOverflow = BufferOverflow.DROP_OLDEST)
        .shareIn(coroutineScope, SharingStarted.Eagerly, 1)

    /**
     * mapLatest keeps only the newest change's list when changes arrive faster than they are
     * consumed.
     */
    private val allJourneys: Flow<List<JourneyInfo>> = journeyChanges.mapLatest { it.journeyInfos }

    /**
     * Each journey id maps to its own flow with nulls skipped, so combine emits only once every
     * listed journey has produced a value. The list keeps the journeyInfos order, and
     * flatMapLatest drops the previous combination whenever the id list changes.
     */
    private val journeys: StateFlow<List<Journey>> = allJourneys.flatMapLatest { journeyInfos ->
        val journeyFlows = journeyInfos.map { journeysService.journeyById(it.journeyId).filterNotNull() }
        if (journeyFlows.isEmpty()) {
            // An empty id list gets an explicit empty emission, so the state is cleared when the
            // last journey goes away.
            flowOf(emptyList<Journey>())
        } else {
            combine(journeyFlows) { it.toList() }
        }
    }.stateIn(coroutineScope, SharingStarted.Eagerly, listOf())

    /**
     * Only journey routing states pass through, so selectedJourney keeps the last journey while
     * the navigator is in AddBike or another state.
     */
    private val _selectedJourney: Flow<JourneyInfo> = navigator.routingState
        .filterIsInstance<RoutingState.Journey>()
        .mapLatest { it.journeyInfo }
    val selectedJourney = _selectedJourney.toInitializedObservable(null, coroutineScope)
    /**
     * Like the other routing observables, this starts at its initial value until the routing state
     * emits.
     */
    val isReceiptVisible = navigator.routingState.mapLatest {
        it is RoutingState.Journey.Receipt
    }.toInitializedObservable(false, coroutineScope)
    /**
     * True in every routing state except AddBike.
     */
    val isBikeSelected = navigator.routingState.mapLatest {
        it !is RoutingState.AddBike
    }.toInitializedObservable(false, coroutineScope)

    val addBikeText = Strings.journeyAdditionalBikeText

    val areLockInstructionsVisible = navigator.routingState.mapLatest {
        it is RoutingState.Journey.Instructions
    }.toInitializedObservable(false, coroutineScope)

    private val authUserState: Flow<AuthUserState> = userAuthService.authUserState

    private val selectedTabJourneyId = MutableStateFlow<String?>(null)
    private val selectedIndex: MutableStateFlow<Int> = MutableStateFlow(0)
    /**
     * Tabs are rebuilt whenever the journey list or the auth state changes. An Add tab is appended
     * only when multirent is enabled and the user is below their journey and reservation limit;
     * for example, 2 journeys with a limit of 3 give 3 tabs, the last being Add.
     */
    private val _tabs: Flow<List<JourneyTabViewModel>> = allJourneys.combine(
        authUserState
    ) { data, user ->
        val canAddJourney = (appVariant.isMultirentEnabled && (data.size < appVariant.getMaxJourneysAndReservations(user)))
        val totalTabs = data.size + (if (canAddJourney) 1 else 0)
        val allCorners = listOf(RectCorner.ALL_CORNERS)
        val topCorners = listOf(RectCorner.TOP_LEFT, RectCorner.TOP_RIGHT)
        val journeyTabs = data.mapIndexed { index, journey ->
            val onBottomRow = isOnBottomRow(totalTabs, index)
            // A tab's background gets a rounded bottom corner toward a selected neighbour on the
            // same row. With 3 tabs and tab 1 selected, tab 0 gets BOTTOM_RIGHT and tab 2 gets
            // BOTTOM_LEFT.
            val isRightBackgroundCornerRounded = selectedIndex.mapLatest { selected ->
                onBottomRow == isOnBottomRow(totalTabs, selected) && selected == index + 1
            }
            val backgroundRoundedCorners = combine(
                selectedIndex.mapLatest { selected ->
                    onBottomRow == isOnBottomRow(totalTabs, selected) && selected == index - 1
                },
                isRightBackgroundCornerRounded
            ) { isLeftRounded, isRightRounded ->
                listOfNotNull(
                    RectCorner.BOTTOM_LEFT.takeIf { isLeftRounded },
                    RectCorner.BOTTOM_RIGHT.takeIf { isRightRounded }
                )
            }
            // Every style flow maps the shared selectedIndex, so these tab models stay valid
            // across selections and change only when the whole list is rebuilt. With four or fewer
            // tabs, every tab counts as bottom row and gets only its top corners rounded.
            JourneyTabViewModel(
                type = TabType.Journey(index, journey),
                isHorizontalSeparatorVisible = selectedIndex.mapLatest { isHorizontalSeparatorVisible(totalTabs, index, it) },
                isVerticalSeparatorVisible = selectedIndex.mapLatest { isVerticalSeparatorVisible(totalTabs, index, it) },
                isSelected = selectedIndex.mapLatest { it == index },
                roundedCorners = if (onBottomRow) topCorners else allCorners,
                backgroundRoundedCorners = backgroundRoundedCorners,
                onSelected = ::onTabSelected
            )
        }
        val addButtonTabs = if (canAddJourney) {
            // The Add button has a fixed width while all tabs fit on one row, meaning totalTabs is
            // at most 4 (for example, 2 journeys plus Add). With 4 journeys plus Add, making 5
            // tabs, it becomes flexible.
            val soloAddItemSize = MAX_FLEXIBLE_TABS_PER_ROW + 1
            val index = data.size
            // Unlike the journey tabs, the Add tab's neighbour check ignores which row the
            // selected tab is on.
            val isRightBackgroundCornerRounded = selectedIndex.mapLatest { it == index + 1 }
            val backgroundRoundedCorners = combine(
                selectedIndex.mapLatest { it == index - 1 },
                isRightBackgroundCornerRounded
            ) { isLeftRounded, isRightRounded ->
                listOfNotNull(
                    RectCorner.BOTTOM_LEFT.takeIf { isLeftRounded },
                    RectCorner.BOTTOM_RIGHT.takeIf { isRightRounded }
                )
            }
            listOf(
                JourneyTabViewModel(
                    type = TabType.Add(
                        index,
                        if (totalTabs <= soloAddItemSize) {
                            ButtonWidth.FIXED
                        } else {
                            ButtonWidth.FLEXIBLE
                        }
                    ),
                    isHorizontalSeparatorVisible = selectedIndex.mapLatest { isHorizontalSeparatorVisible(totalTabs, index, it) },
                    isVerticalSeparatorVisible = selectedIndex.mapLatest { isVerticalSeparatorVisible(totalTabs, index, it) },
                    isSelected = selectedIndex.mapLatest { it == index },
                    roundedCorners = topCorners,
                    backgroundRoundedCorners = backgroundRoundedCorners,
                    onSelected = ::onTabSelected
                )
            )
        } else {
            listOf()
        }

        (journeyTabs + addButtonTabs).also {
            // Selection runs inside the builder, so every rebuild re-selects a tab before the new
            // list is emitted.
            selectTab(it)
        }
    }
    val tabs = _tabs.toInitializedObservable(listOf(), coroutineScope)

    // With more tabs than fit on one row, tab i and tab i + MAX_FLEXIBLE_TABS_PER_ROW share a column
    val tabColumns: FlowInitializedObservable<List<TabColumn>> = _tabs.mapLatest { list ->
        if (list.size <= MAX_FLEXIBLE_TABS_PER_ROW + 1) {
            // For example, 5 tabs give the columns [0, 3], [1, 4] and [2]; 4 or fewer give one
            // column per tab.
            list.map { TabColumn(listOf(it)) }
        } else {
            list.take(MAX_FLEXIBLE_TABS_PER_ROW).mapIndexed { index, top ->
                TabColumn(listOfNotNull(top, list.getOrNull(index + MAX_FLEXIBLE_TABS_PER_ROW)))
            }
        }
    }.toInitializedObservable(listOf(), coroutineScope)

    /**
     * Styles the content surface below the tabs from the selected position. This applies only when
     * there are at least 4 tabs including a journey and the selection is in range; otherwise all
     * corners stay rounded.
     */
    val surfaceRoundedCorners = combine(_tabs, selectedIndex) { tabs, selectedIndex ->
        if (tabs.any { it.type is TabType.Journey } && (tabs.size - 1 >= MAX_FLEXIBLE_TABS_PER_ROW) && selectedIndex < tabs.size) {
            val index = if (tabs.firstOrNull()?.type is TabType.Add) { selectedIndex - 1 } else { selectedIndex }
            // With 5 tabs, selecting 0 leaves the bottom-left corner rounded, selecting 3 leaves
            // the bottom-right, and any other index leaves none. With exactly 4 tabs, every
            // non-negative index gives ALL_CORNERS.
            when (index) {
                0 -> if (tabs.size > 4) {
                    listOf(RectCorner.BOTTOM_LEFT)
                } else {
                    listOf(RectCorner.ALL_CORNERS)
                }

                MAX_FLEXIBLE_TABS_PER_ROW -> if (tabs.size > 4) {
                    listOf(RectCorner.BOTTOM_RIGHT)
                } else {
                    listOf(RectCorner.ALL_CORNERS)
                }

                -1 -> listOf()
                else -> if (tabs.size >= 5) {
                    listOf()
                } else {
                    listOf(RectCorner.ALL_CORNERS)
                }
            }
        } else {
            listOf(RectCorner.ALL_CORNERS)
        }
    }.toInitializedObservable(
        listOf(RectCorner.ALL_CORNERS),
        coroutineScope
    )

    val shouldHandleBackPress: Boolean

    init {
        connectBikes()
        observeJourneyStatuses()

        // False for TOMP, whose branch in onBackPressed does nothing.
        shouldHandleBackPress = when (appVariant.type) {
            AppVariantType.TOMP -> false
            else -> true
        }
    }

    /**
     * Records the selection before navigating, so the style flows and the next selectTab call see
     * the new index and id.
     */
    private fun onTabSelected(tabType: TabType) {
        selectedIndex.value = tabType.index

        if (tabType is TabType.Journey) {
            selectedTabJourneyId.value = tabType.journeyInfo.journeyId
            navigator.navigate(RoutingState.Journey.Root(tabType.journeyInfo))
        } else if (tabType is TabType.Add) {
            selectedTabJourneyId.value = tabType.id
            navigator.navigate(RoutingState.AddBike)
            // Opening the add flow also goes straight to bike selection at the first in-range
            // parking spot, if one has been found by now.
            showSelectBikeIfNeeded()
        }
    }

    private fun showSelectBikeIfNeeded() {
        coroutineScope.launch {
            val parkingSpot = firstFoundParkingSpot.value
            if (parkingSpot != null) {
                // When there is no parent navigator, nothing happens.
                navigator.parent?.navigate(
                    HomeRoutingNavigator.RoutingState.ParkingSpot(
                        parkingSpotId = parkingSpot.uid,
                        initialState = ParkingSpotRoutingNavigator.RoutingState.SelectBike
                    )
                )
            }
        }
    }

    /**
     * Picks the tab to select after a rebuild, in this priority order: a journey newly added in
     * the latest change, then the tab whose journey id matches the previous selection, then the
     * first tab depending on the app variant.
     */
    private suspend fun selectTab(tabs: List<JourneyTabViewModel>) {
        val selectedTabId = selectedTabJourneyId.value

        val journeys = tabs.map { it.type }.filterIsInstance<TabType.Journey>()

        val selectedJourneyTab = journeys.firstOrNull { it.journeyInfo.journeyId == selectedTabId }
        // Reads the replayed latest change from journeyChanges; when its newAddition is null,
        // selection falls through to the other cases.
        val newlyAddedJourneyInfo = journeyChanges.map { it.newAddition }.firstOrNull()

        if (newlyAddedJourneyInfo != null) {
            val newJourneyTab = journeys.first { it.journeyInfo.journeyId == newlyAddedJourneyInfo.journeyId }
            onTabSelected(newJourneyTab)
        } else if (selectedJourneyTab != null) {
            onTabSelected(selectedJourneyTab)
        } else {
            // A previously selected Add tab matches no journey above and so ends up here. TOMP
            // selects the first tab even when it is the Add tab, if there is any tab.
            val selectFirstTab = when (appVariant.type) {
                AppVariantType.BOOKING,
                AppVariantType.SUBSCRIPTION,
                AppVariantType.REGULAR,
                AppVariantType.HYBRID -> tabs.isNotEmpty() && tabs.first().type !is TabType.Add
                AppVariantType.TOMP -> tabs.isNotEmpty()
            }
            if (selectFirstTab) {
                onTabSelected(tabs.first().type)
            }
        }
    }

    private fun connectBikes() {
        coroutineScope.launch {
            // collectLatest abandons a pass over the previous list when a newer list arrives. For
            // each active journey, it waits for the lock's first value and connects it; a lock
            // flow that completes empty is skipped.
            journeys.collectLatest { journeys ->
                journeys.forEach { journey ->
                    if (journey.isActive) {
                        journey.lock.firstOrNull()?.connect()
                    }
                }
            }
        }
    }

    private fun observeJourneyStatuses() {
        coroutineScope.launch {
            // Pairs every journey's status, in journey order, with the selected journey. A locking
            // journey anywhere takes precedence and opens its lock instructions; otherwise the
            // selected journey's own status drives navigation.
            combine(
                journeys.flatMapLatest { journeys ->
                    val statusFlows = journeys.map { journey -> journey.status }
                    if (statusFlows.isEmpty()) {
                        flowOf(emptyList<Journey.JourneyStatus>())
                    } else {
                        combine(statusFlows) { it.toList() }
                    }
                }, _selectedJourney
            ) { journeyStatuses, selectedJourney ->
                val currentJourneys = journeys.value
                val lockJourneyStatus = journeyStatuses.firstOrNull {
                    it is Journey.JourneyStatus.Pending.Locking
                }
                if (lockJourneyStatus == null) {
                    // Statuses are matched to journeys by position, which relies on both lists
                    // following the order of the journeys state.
                    val index = currentJourneys.indexOfFirst { it.uid == selectedJourney.journeyId }
                    // The selected journey is no longer listed (or its status is not in yet), so there is no status to act on.
                    if (index !in journeyStatuses.indices) {
                        return@combine
                    }

                    val currentJourneyStatus = journeyStatuses[index]
                    handleCurrentJourneyStatus(currentJourneyStatus, selectedJourney)
                } else {
                    // The first locking journey is used; for example, with statuses [Riding,
                    // Locking] the second journey's instructions open.
                    val journey = currentJourneys[journeyStatuses.indexOf(lockJourneyStatus)]
                    navigator.navigate(
                        RoutingState.Journey.Instructions(
                            JourneyInfo(
                                journey,
                                false
                            )
                        )
                    )
                }
            }.collect()
        }
    }

    /**
     * A finished journey ends differently per variant: BOOKING removes it from the active set,
     * TOMP redirects the home navigator, and the other variants show the receipt. Paused and
     * Riding return to the journey root, and any other status changes nothing.
     */
    private fun handleCurrentJourneyStatus(
        journeyStatus: Journey.JourneyStatus,
        journeyInfo: JourneyInfo,
    ) {
        if (journeyStatus == Journey.JourneyStatus.Finished) {
            when (appVariant.type) {
                AppVariantType.BOOKING -> journeyChangesRepo.removeFinished(journeyInfo.journeyId)
                AppVariantType.SUBSCRIPTION,
                AppVariantType.REGULAR,
                AppVariantType.HYBRID -> navigator.navigate(RoutingState.Journey.Receipt(journeyInfo))
                AppVariantType.TOMP -> {
                    navigator.parent?.navigate(
                        HomeRoutingNavigator.RoutingState.Redirect(
                            HomeRoutingNavigator.RoutingState.Redirect.RedirectState.TompDirectJourneyEnded
                        )
                    )
                }
            }
        } else if (journeyStatus == Journey.JourneyStatus.Paused ||
            journeyStatus == Journey.JourneyStatus.Riding
        ) {
            navigator.navigate(RoutingState.Journey.Root(journeyInfo))
        }
    }

    /**
     * Call from UI when user presses system back arrow
     * In the instructions screen, we need to return user back to the Journey screen
     * In other cases, the user returns to the home screen
     */
    fun onBackPressed() {
        when (appVariant.type) {
            AppVariantType.TOMP -> {
                // no-op
            }
            else -> {
                // Reads the current routing state once, at the moment of the press.
                val state = navigator.routingState.value
                when (state) {
                    is RoutingState.Journey.Instructions -> {
                        navigator.navigate(RoutingState.Journey.Root(state.journeyInfo))
                    }
                    else -> {
                        navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
                    }
                }
            }
        }
    }

    /**
     * Hidden on the first tab, on the selected tab and just right of it, and on tab 3 unless it is
     * the last tab. For example, with 4 tabs and tab 0 selected, tab 2 shows a separator but tab 1
     * does not.
     */
    private fun isHorizontalSeparatorVisible(count: Int, index: Int, selectedIndex: Int): Boolean =
        index != 0 && (index != MAX_FLEXIBLE_TABS_PER_ROW || index == count - 1) && selectedIndex != index - 1 && selectedIndex != index

    // Up to four tabs share one row; beyond that, tabs from index 3 on form the bottom row
    private fun isOnBottomRow(count: Int, index: Int): Boolean =
        count <= 4 || count > 4 && index >= MAX_FLEXIBLE_TABS_PER_ROW

    /**
     * Only with 5 or more tabs, between a top-row tab and the tab below it. For example, with 5
     * tabs and tab 4 selected, tab 1 hides its vertical separator while tabs 0 and 2 show theirs.
     */
    private fun isVerticalSeparatorVisible(count: Int, index: Int, selectedIndex: Int): Boolean =
        count >= 5 && index <= 2 && selectedIndex != index + MAX_FLEXIBLE_TABS_PER_ROW && selectedIndex != index

    companion object {
        /**
         * Sets the top-row capacity used for column grouping, row checks and separators. Some row
         * rules above use the literals 4 and 5 instead, and these do not follow this constant.
         */
        const val MAX_FLEXIBLE_TABS_PER_ROW = 3
    }
}
