/*
 * The last damage-report step. Its add-defect button title counts the one defect passed in. Adding
 * a defect navigates back to the add-defect step for the same journey and parking spot. Finishing,
 * or pressing next, runs the callback that was supplied.
 */
package bike.x.shared.viewModels.damageReport

import bike.x.shared.models.Strings
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.DamageReportRoutingNavigator
import com.splendo.kaluga.base.text.format

/**
 * The last step of the damage report: add (another) defect, or finish the journey through
 * [onFinish].
 */
class FinishDamageReportViewModel(
    override val navigator: DamageReportRoutingNavigator,
    override val journeyInfo: JourneyInfo,
    override val parkingSpotId: String,
    override val defect: String?,
    private val onFinish: () -> Unit,
) : BaseDamageReportViewModel(journeyInfo, parkingSpotId, defect, navigator) {

    /**
     * A null or empty defect counts as 0 and any other defect as 1.
     */
    val numberOfDefects: Int = if (defect.isNullOrEmpty()) 0 else 1
    val title = Strings.reportDamageStepOneTitle
    val message = Strings.reportDamageStepThreeDescription
    val addDefectButtonTitle = Strings.reportDamageStepThreeAddButtonFormat.format(numberOfDefects)
    val finishButtonTitle = Strings.reportDamageStepThreeFinishButton

    fun toAddDefect() {
        navigator.navigate(DamageReportRoutingNavigator.RoutingState.AddDefect(journeyInfo, parkingSpotId))
    }

    fun finishJourney() = onFinish()

    /**
     * Next does the same thing as finish.
     */
    override fun onNextPressed() = finishJourney()
}
