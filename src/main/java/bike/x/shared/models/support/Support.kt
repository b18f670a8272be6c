/*
 * Models the ways a user can reach support, each pairing a text template with contact details that
 * are combined into one shown description.
 */
package bike.x.shared.models.support

import bike.x.shared.models.Strings
import com.splendo.kaluga.base.text.format

sealed class Support {

    abstract val text: String
    abstract val contact: String

    /**
     * Built once, on first read, by using text as a format string with contact as its argument.
     */
    val description by lazy {
        text.format(contact)
    }

    data class WhatsApp(
        override val text: String = Strings.profileSupportWhatsappChatNumber,
        override val contact: String
    ) : Support()

    data class Call(
        override val text: String,
        override val contact: String
    ) : Support()

    data class Email(
        override val text: String,
        override val contact: String
    ) : Support()
}
