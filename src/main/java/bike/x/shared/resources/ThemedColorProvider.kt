package bike.x.shared.resources

import android.content.res.Configuration
import com.splendo.kaluga.base.ApplicationHolder

/**
 * A colour with a light and a dark theme value; color gives the one of the system's current theme.
 */
class ThemedColorProvider(val lightColor: Int, val darkColor: Int) {
    val color: Int
        get() {
            val uiMode = ApplicationHolder.applicationContext.resources.configuration.uiMode
            return if (uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) darkColor else lightColor
        }
}
