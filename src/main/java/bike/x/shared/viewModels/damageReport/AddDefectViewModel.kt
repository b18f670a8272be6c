/*
 * Keeps the defect text a user types, starting from an earlier defect if one was passed in. On
 * Next it moves to FinishReport, carrying the journey, the parking spot and the current text. It
 * shows and hides the keyboard through a manager built from the given builder.
 */
package bike.x.shared.viewModels.damageReport

import bike.x.shared.models.Strings
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.DamageReportRoutingNavigator
import com.splendo.kaluga.architecture.observable.ObservableOptional
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager
import org.koin.core.component.KoinComponent

class AddDefectViewModel(
    override val journeyInfo: JourneyInfo,
    override val parkingSpotId: String,
    override val defect: String? = null,
    override val navigator: DamageReportRoutingNavigator,
    private val focusHandler: FocusHandler,
    keyboardManagerBuilder: KeyboardManager.Builder,
) : BaseDamageReportViewModel(
    journeyInfo,
    parkingSpotId,
    defect,
    navigator
), KoinComponent {

    /**
     * Created with the view model's coroutineScope, which the manager is handed for its work.
     */
    private val keyboardManager = keyboardManagerBuilder.create(coroutineScope)
    /**
     * A null defect starts as an empty string, so the subject always holds a value. Coming back
     * from FinishReport refills it with the text typed before.
     */
    val defectSubject: SimpleInitializedSubject<String> = subjectOf(defect ?: "")
    val title = Strings.reportDamageStepTwoTitle
    val description = Strings.reportDamageStepOneDescription
    val button = Strings.reportDamageStepTwoButton
    val hint = Strings.reportDamageStepTwoHint

    override fun onNextPressed() {
        // The delegate reads the subject's value at the moment Next is pressed, so the latest
        // typed text is sent on.
        val defectValue: ObservableOptional.Value<String> by defectSubject
        navigator.navigate(DamageReportRoutingNavigator.RoutingState.FinishReport(journeyInfo, parkingSpotId, defectValue.value))
    }

    fun showKeyboard() {
        keyboardManager.show(focusHandler)
    }

    fun hideKeyboard() {
        keyboardManager.hide()
    }

}
