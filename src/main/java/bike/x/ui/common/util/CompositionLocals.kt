package bike.x.ui.common.util

import androidx.compose.runtime.staticCompositionLocalOf
import bike.x.shared.models.AppVariant
import bike.x.shared.resources.AppColors
import com.splendo.kaluga.alerts.BaseAlertPresenter
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.keyboard.KeyboardManager

// MainActivity provides the lower-case locals; the upper-case names are the same objects (fields,
// so their JVM names differ from the lower-case getters).
val localHudBuilder = staticCompositionLocalOf<HUD.Builder?> { null }
val localAlertBuilder = staticCompositionLocalOf<BaseAlertPresenter.Builder?> { null }
val localKeyboardBuilder = staticCompositionLocalOf<KeyboardManager.Builder?> { null }
val localAppVariant = staticCompositionLocalOf<AppVariant> { error("No AppVariant provided") }
val localAppColors = staticCompositionLocalOf<AppColors> { error("No AppColors provided") }

@JvmField
val LocalHudBuilder = localHudBuilder
@JvmField
val LocalAlertBuilder = localAlertBuilder
@JvmField
val LocalKeyboardBuilder = localKeyboardBuilder
@JvmField
val LocalAppColors = localAppColors
