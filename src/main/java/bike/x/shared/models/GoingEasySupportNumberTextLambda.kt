/*
 * A singleton no-argument function that looks up the localized going-easy support number text on
 * every call.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized

internal object GoingEasySupportNumberTextLambda : () -> String {
    override operator fun invoke(): String = "going_easy_support_number_text".localized()
}
