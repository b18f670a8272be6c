/*
 * A singleton no-argument function that looks up the localized going-easy support email text on
 * every call.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized

internal object GoingEasySupportEmailTextLambda : () -> String {
    override operator fun invoke(): String = "going_easy_support_email_text".localized()
}
