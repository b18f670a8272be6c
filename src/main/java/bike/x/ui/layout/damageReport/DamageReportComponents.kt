/*
 * Adapters that let the damage-report screens use the shared module's strings, colours, images and
 * view models through a small theme-like API. SharedString wraps a lambda that reads a Strings
 * value, and SharedRes.strings maps report keys to those texts. Typography derives heading colours
 * from AppColors, and Images resolves through LocalImagesProvider. Buttons take their colour from
 * a composition-local ButtonStyle and their enabled state from a Flow or a ButtonBinding. Text
 * fields bind both ways to a SimpleInitializedSubject.
 */
package bike.x.ui.layout.damageReport

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import bike.x.shared.models.Strings
import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.resources.AppColors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.ThemedColorProvider
import bike.x.shared.viewModels.damageReport.AddDefectViewModel
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.view.KalugaImage
import bike.x.ui.common.view.XBIconButton
import bike.x.ui.common.view.XBTextButton
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// The building blocks DefectLayout and FinishReportLayout are written with.

internal class SharedString(private val text: () -> String) {
    /**
     * Returns a new SharedString that, on every read, joins the current text with the non-null
     * args by single spaces. For example, "Step" with (2, null, "of 3") gives "Step 2 of 3"; nulls
     * are dropped, not printed.
     */
    fun desc(vararg args: Any?) = SharedString { (listOf(text()) + args.filterNotNull()).joinToString(" ") }
    /**
     * localized and toViewModel both call the lambda again, so each read gets the current Strings
     * value.
     */
    fun localized() = text()
    fun toViewModel() = text()
}

internal object SharedRes {
    @Suppress("ClassName")
    object strings {
        /**
         * Each entry defers reading Strings until it is read through localized or toViewModel.
         */
        val add_defect = SharedString { Strings.reportDamageStepTwoTitle }
        val report_defect = SharedString { Strings.reportDamageStepTwoButton }
        val report_damage = SharedString { Strings.reportDamageStepOneTitle }
        val finish_damage_report_message = SharedString { Strings.reportDamageStepThreeDescription }
        val finish_rental_journey = SharedString { Strings.reportDamageStepThreeFinishButton }
    }
}

/**
 * The card's own scheme: its headings take onSurface, the colour opposed to the card.
 */
internal fun AppColors.opposed() = this

/**
 * Holds only the colour provider a heading is drawn with.
 */
internal class HeadingStyle(val color: ThemedColorProvider)
internal class Typography(colors: AppColors) {
    /**
     * Large and medium headings both take onSurfaceColor, so they share one colour.
     */
    val headingLarge = HeadingStyle(colors.onSurfaceColor)
    val headingMedium = HeadingStyle(colors.onSurfaceColor)
}
internal class AppTheme(colorScheme: AppColors) {
    /**
     * The typography is the only thing derived from the colour scheme.
     */
    val typography = Typography(colorScheme)
}

/**
 * The lambda runs on each lookup, so ParkingSpot resolves to the shared marker image at the time
 * it is used.
 */
internal enum class Images(val image: () -> Image) { ParkingSpot({ bike.x.shared.resources.Images.marker }) }
/**
 * The default provider resolves each entry through its own lambda. A CompositionLocalProvider
 * higher up can supply a different mapping.
 */
internal val LocalImagesProvider = staticCompositionLocalOf<(Images) -> Image> { { it.image() } }

/**
 * Draws the resolved image at full width and the given fixed height.
 */
@Composable
internal fun FullImage(localImageProvider: (Images) -> Image, image: Images, height: Dp) =
    KalugaImage(Modifier.fillMaxWidth().height(height), localImageProvider(image))

internal object LayoutSpacer {
    // A vertical gap of paddingLarge.
    @Composable
    fun large() = Spacer(Modifier.height(LayoutConstants.paddingLarge.dp))
}

/**
 * The heading of a report step, with a close cross that returns to the first step.
 */
@Composable
internal fun HeaderBox(navigator: DamageReportRoutingNavigator, content: @Composable () -> Unit) = Box(Modifier.fillMaxWidth()) {
    // The content is centred in the Box, and the close button is overlaid at the top end of the
    // same Box, so it does not push the content aside.
    Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) { content() }
    // The close icon is tinted with onBackground. Tapping it navigates to RoutingState.Root.
    XBIconButton(
        bike.x.shared.resources.Images.close.tinted(localAppColors.current.onBackground),
        { navigator.navigate(DamageReportRoutingNavigator.RoutingState.Root) },
        Modifier.align(Alignment.TopEnd),
        contentDescription = Strings.closeButtonTitle,
    )
}

@Composable
internal fun OutlineTextField(fieldViewModel: SimpleInitializedSubject<String>, height: Dp, modifier: Modifier = Modifier) {
    // Each value the subject emits recomposes the field with that text.
    val text by fieldViewModel.stateFlow.collectAsState()
    // Edits are posted back to the subject. Full width and the fixed height are chained after the
    // caller's modifier.
    OutlinedTextField(text, { fieldViewModel.post(it) }, modifier.fillMaxWidth().height(height))
}

internal class ButtonStyle(val backgroundColor: (AppColors) -> Int)
/**
 * Submit buttons default to the primary colour.
 */
internal val localSubmitButtonStyle = staticCompositionLocalOf { ButtonStyle { it.primary } }
/**
 * Cancel buttons default to the error colour.
 */
internal val localCancelButtonStyle = staticCompositionLocalOf { ButtonStyle { it.error } }

internal class ButtonBinding(val onClick: () -> Unit, val isEnabled: Boolean)
/**
 * Written as action.bindButton(flag), this pairs a click handler with a fixed enabled state.
 */
internal fun (() -> Unit).bindButton(isEnabledViewModel: Boolean) = ButtonBinding(this, isEnabledViewModel)

// Nothing here loads in the background, so the buttons are always usable.
internal const val isNotLoading = true

/**
 * Enabled only while the defect text has a non-whitespace character: "" and "  " give false, while
 * " a" gives true.
 */
internal val AddDefectViewModel.positiveButtonEnabled: Flow<Boolean> get() = defectSubject.stateFlow.map { it.isNotBlank() }

/**
 * A styled button whose background comes from buttonStyle. By default onClick calls the binding's
 * handler, and a caller may replace it; the replacement receives the binding.
 */
@Composable
internal fun PrimaryButton(
    modifier: Modifier,
    buttonStyle: ButtonStyle,
    titleViewModel: String,
    enabledViewModel: Flow<Boolean>? = null,
    buttonViewModel: ButtonBinding? = null,
    onClick: (ButtonBinding?) -> Unit = { buttonViewModel?.onClick?.invoke() },
) {
    // Enablement is taken from enabledViewModel if given, otherwise from the binding's isEnabled,
    // otherwise true. collectAsState(false) shows the button disabled until the chosen flow emits
    // its first value.
    val enabled by (enabledViewModel ?: kotlinx.coroutines.flow.flowOf(buttonViewModel?.isEnabled ?: true)).collectAsState(false)
    // Only the background is styled; the text colour falls back to the theme's onPrimary in
    // XBButton.
    XBTextButton(titleViewModel, { onClick(buttonViewModel) }, modifier, enabled, backgroundColor = buttonStyle.backgroundColor(localAppColors.current))
}

/**
 * No background colour is passed, so the button takes the theme primary default, and its enabled
 * state is the binding's fixed flag.
 */
@Composable
internal fun SecondaryButton(modifier: Modifier, titleViewModel: String, buttonViewModel: ButtonBinding) =
    XBTextButton(titleViewModel, buttonViewModel.onClick, modifier, buttonViewModel.isEnabled)
