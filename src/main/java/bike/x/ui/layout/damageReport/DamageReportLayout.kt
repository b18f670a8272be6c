/*
 * Shows the damage report flow in a box. It builds one ReportDamageViewModel from the routing
 * state's journey info and parking spot, then collects four visibility flags from it to pick what
 * to show. Locking instructions replace the card. Otherwise a rounded card shows the root report
 * screen, the defect form or the finish screen, tested in that order. The defect and finish
 * screens get new child view models built from the parent's state flows and the parent's
 * navigator, so the parent stays the single owner of navigation for the whole flow.
 */
package bike.x.ui.layout.damageReport

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.damageReport.AddDefectViewModel
import bike.x.shared.viewModels.damageReport.FinishDamageReportViewModel
import bike.x.shared.viewModels.damageReport.ReportDamageViewModel
import bike.x.ui.common.architecture.ViewModelComposable
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.util.localKeyboardBuilder
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.layout.home.bottomBanner.journey.LockingInstructionsLayout

import com.splendo.kaluga.keyboard.ComposeFocusHandler

@Composable
fun BoxScope.DamageReportLayout(
    damageReport: HomeRoutingNavigator.RoutingState.DamageReport,
) {
    // This local navigator only goes to the view model's constructor; the branches below read
    // viewModel.navigator rather than this value.
    val navigator = DamageReportRoutingNavigator()
    val journeyInfo = damageReport.journeyInfo
    val parkingSpotId = damageReport.parkingSpotId
    // The content lambda receives the view model built here. The null argument sits between the
    // parking spot and the navigator in the constructor call.
    ViewModelComposable(
        ReportDamageViewModel(journeyInfo, parkingSpotId, null, navigator),
        false,
    ) { viewModel ->

        BackHandler { viewModel.onBackPressed() }

        // Each flag is collected as Compose state, so a change in any of them recomposes this
        // block and can switch the visible screen.
        val isRootVisible by viewModel.isRootVisible.stateFlow.collectAsState()
        val isReportDefectVisible by viewModel.isAddDefectVisible.stateFlow.collectAsState()
        val isFinishReportVisible by viewModel.isFinishReportVisible.stateFlow.collectAsState()
        val areLockingInstructionsVisible by viewModel.areLockingInstructionsVisible.stateFlow.collectAsState()

        // Locking instructions take precedence: while this flag is true the other three flags do
        // not affect what is drawn.
        if (areLockingInstructionsVisible) {
            // Collected only inside this branch, so the lock instructions state is observed only
            // while the instructions are on screen.
            val lockInstructions by viewModel.lockInstructionsState.stateFlow.collectAsState()
            LockingInstructionsLayout(lockInstructions.journeyInfo, viewModel.navigator)
        } else {
            // The card is centred in the surrounding box and spans its width minus medium
            // horizontal padding on each side.
            RoundedCard(
                modifier = Modifier
                    .padding(horizontal = LayoutConstants.paddingMedium.dp)
                    .fillMaxWidth()
                    .align(Alignment.Center),
            ) {
                NonElevatedRoundedCard(
                    modifier = Modifier.padding(LayoutConstants.paddingSmall.dp),
                    backgroundColor = localAppColors.current.surfaceColor.composeThemedColor(),
                ) {
                    // The first true flag wins: if both root and defect flags were true, only the
                    // root screen shows. If none is true, the card is drawn empty.
                    when {
                        isRootVisible -> ReportDamageLayout(viewModel = viewModel)
                        isReportDefectVisible -> {
                            // This state is collected only while its branch shows, so the defect
                            // form starts from its current journey, parking spot and defect.
                            val addDefect by viewModel.addDefectState.stateFlow.collectAsState()
                            // The view model focuses the defect field through this requester.
                            val defectFocusRequester = remember { FocusRequester() }
                            // The child view model is built inline from the collected state. The
                            // keyboard builder is read with !!, so this branch throws if no
                            // keyboard builder is provided in the composition.
                            DefectLayout(
                                AddDefectViewModel(
                                    addDefect.journeyInfo,
                                    addDefect.parkingSpotId,
                                    addDefect.defect,
                                    viewModel.navigator,
                                    ComposeFocusHandler(defectFocusRequester),
                                    localKeyboardBuilder.current!!,
                                ),
                                defectFocusRequester,
                            )
                        }
                        isFinishReportVisible -> {
                            // Like the defect branch, this state is collected only while the
                            // finish screen is the one shown.
                            val finishReport by viewModel.finishReportState.stateFlow.collectAsState()
                            // The trailing lambda calls the parent's finishJourney with true,
                            // which links the finish screen's outcome back to the parent view
                            // model.
                            FinishReportLayout(
                                FinishDamageReportViewModel(
                                    viewModel.navigator,
                                    finishReport.journeyInfo,
                                    finishReport.parkingSpotId,
                                    finishReport.defect,
                                ) { viewModel.finishJourney(true) },
                            )
                        }
                    }
                }
            }
        }
    }
}
