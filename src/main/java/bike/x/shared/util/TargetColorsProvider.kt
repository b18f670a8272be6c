package bike.x.shared.util

import android.annotation.SuppressLint
import com.splendo.kaluga.base.ApplicationHolder
import org.koin.core.scope.Scope

object TargetColorsProvider {
    /**
     * The colours of the built target come from its colour resources, named by the keys; a Dark key holds the
     * dark-theme value.
     */
    @SuppressLint("DiscouragedApi")
    fun get(scope: Scope): TargetColors = object : TargetColors {
        override fun targetColorString(key: String): String? {
            val context = ApplicationHolder.applicationContext
            val id = context.resources.getIdentifier(key, "color", context.packageName)
            return if (id == 0) null else "#%08X".format(context.getColor(id))
        }
    }
}
