package bike.x.shared.util

import com.splendo.kaluga.resources.localized
import org.koin.core.scope.Scope

object TargetStringsProvider {
    /**
     * The texts come from the string resources of the built target.
     */
    fun get(scope: Scope): TargetStrings = object : TargetStrings {
        override fun targetString(key: String): String = key.localized()
    }
}
