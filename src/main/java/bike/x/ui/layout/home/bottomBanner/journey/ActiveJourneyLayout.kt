/*
 * Shows the bottom-banner card for the journey selected in a JourneyViewModel, or locking
 * instructions in its place. ActiveJourneyLayout creates the navigator and view model and collects
 * the view model's state flows. It hands the collected values to ActiveJourneyLayoutImpl, which
 * lays out the journey tabs above a body. The body's content view model is picked by app variant
 * and receipt visibility. The same navigator instance goes to the view model and to the content
 * view model.
 */
package bike.x.ui.layout.home.bottomBanner.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.AppVariantType
import bike.x.shared.models.RectCorner
import bike.x.shared.models.TabColumn
import bike.x.shared.models.journey.FinishedJourneysActions
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.journey.JourneyTabViewModel
import bike.x.shared.viewModels.journey.JourneyViewModel
import bike.x.shared.viewModels.journey.content.BookedJourneyContentViewModel
import bike.x.shared.viewModels.journey.content.PaymentActiveJourneyContentViewModel
import bike.x.shared.viewModels.journey.content.PaymentFinishedJourneyContentViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.view.RoundedCard

@Composable
fun ActiveJourneyLayout() {
	// Remembered so that recomposition keeps one navigator, and therefore one view model, instead
	// of building new ones each pass.
	val navigator = remember { JourneyRoutingNavigator() }
	val model = remember { JourneyViewModel(navigator) }
	ViewModelComposable(model) {
		// Each collectAsState turns a view-model flow into Compose state, so any emission
		// recomposes this block with the new value.
		val tabs by it.tabs.stateFlow.collectAsState()
		val tabColumns by it.tabColumns.stateFlow.collectAsState()
		val journeyInfo by it.selectedJourney.stateFlow.collectAsState()
		val journeyChangeRepo = it.journeyChangesRepo
		val bodyRoundedCorners by it.surfaceRoundedCorners.stateFlow.collectAsState()
		val isBikeSelected by it.isBikeSelected.stateFlow.collectAsState()
		val isLockingInstructionsVisible by it.areLockInstructionsVisible.stateFlow.collectAsState()
		val isReceiptVisible by it.isReceiptVisible.stateFlow.collectAsState()
		// Back presses reach the view model only while shouldHandleBackPress is true.
		BackHandler(model.shouldHandleBackPress) {
			model.onBackPressed()
		}

		// While no journey is selected (null), nothing is drawn at all, not even the tabs.
		journeyInfo?.let { info ->
			if (isLockingInstructionsVisible) {
				// The locking instructions replace the whole card. They use the view model's
				// navigator property rather than the remembered local.
				LockingInstructionsLayout(info, it.navigator)
			} else {
				ActiveJourneyLayoutImpl(
					info,
					journeyChangeRepo,
					bodyRoundedCorners,
					isBikeSelected,
					isReceiptVisible,
					it.addBikeText,
					tabs,
					tabColumns,
					3,
					model.appVariantType,
					navigator
				)
			}
		}
	}
}

@Composable
fun ActiveJourneyLayoutImpl(
	journeyInfo: JourneyInfo,
	journeyRemover: FinishedJourneysActions,
	bodyRoundedCorners: List<RectCorner>,
	isBikeSelected: Boolean,
	isReceiptVisible: Boolean,
	noBikeSelectedText: String,
	tabViewModels: List<JourneyTabViewModel>,
	tabColumns: List<TabColumn>,
	maxFlexibleTabsPerRow: Int,
	appVariantType: AppVariantType,
	navigator: JourneyRoutingNavigator
) {
	// The outer padding separates the card from the screen edges. The inner Column padding below
	// separates the tabs and body from the card border.
	RoundedCard(modifier = Modifier.fillMaxWidth().padding(LayoutConstants.paddingMedium.dp)) {
		Column(modifier = Modifier.fillMaxWidth().padding(LayoutConstants.paddingSmall.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
			JourneyTabsLayout(
				tabViewModels,
				tabColumns,
				maxFlexibleTabsPerRow
			)

			// BOOKING variants always show the booked content and ignore isReceiptVisible. Every
			// other variant shows the finished-journey receipt when isReceiptVisible is true,
			// otherwise the active-journey content. Remembered on these inputs, so a recomposition
			// for another reason keeps the content view model.
			val model = remember(appVariantType, isReceiptVisible, journeyInfo, bodyRoundedCorners, journeyRemover, navigator) { when (appVariantType) {
				AppVariantType.BOOKING -> BookedJourneyContentViewModel(
					journeyInfo,
					bodyRoundedCorners,
					journeyRemover,
					navigator
				)

				else -> {
					if (isReceiptVisible) {
						PaymentFinishedJourneyContentViewModel(
							journeyInfo,
							bodyRoundedCorners,
							journeyRemover,
							navigator
						)
					} else {
						PaymentActiveJourneyContentViewModel(
							journeyInfo,
							bodyRoundedCorners,
							journeyRemover,
							navigator
						)
					}
				}
			} }

			// The body is bound to the remembered content model. A change to any remember key
			// swaps in a freshly built one.
			ViewModelComposable(model) {
				JourneyBodyLayout(
					it,
					isBikeSelected,
					noBikeSelectedText,
					Modifier.fillMaxWidth()
				)
			}
		}
	}
}
