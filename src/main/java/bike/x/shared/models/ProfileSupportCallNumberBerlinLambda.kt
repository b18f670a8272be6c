/*
 * A singleton no-argument function that looks up the localized Berlin support call number on every
 * call.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized

internal object ProfileSupportCallNumberBerlinLambda : () -> String {
    override fun invoke(): String = "profile_support_call_number_berlin".localized()
}
