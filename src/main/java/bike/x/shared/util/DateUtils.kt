package bike.x.shared.util

import com.splendo.kaluga.base.text.DateFormatStyle
import com.splendo.kaluga.base.text.KalugaDateFormatter
import com.splendo.kaluga.base.utils.DefaultKalugaDate
import com.splendo.kaluga.base.utils.KalugaDate
import dev.gitlive.firebase.firestore.Timestamp
import kotlin.math.absoluteValue

val Timestamp.asDate: KalugaDate
    get() = DefaultKalugaDate.epoch(seconds * 1000 + nanoseconds / 1_000_000)

fun KalugaDate.formatDate(style: DateFormatStyle): String = KalugaDateFormatter.dateFormat(style).format(this)

/**
 * Milliseconds as "h:mm:ss", e.g. 3723000 gives "1:02:03"; a negative value (overdue) gets a leading "-".
 */
fun Long.asDuration(): String {
    val seconds = absoluteValue / 1000
    val sign = if (this < 0) "-" else ""
    return "%s%d:%02d:%02d".format(sign, seconds / 3600, seconds / 60 % 60, seconds % 60)
}

/**
 * Milliseconds as days, hours and minutes, e.g. 90060000 gives "1d 1h 1m"; a negative value (overdue) gets a leading "-".
 */
fun Long.asBookingDuration(): String {
    val minutes = absoluteValue / 60_000
    val sign = if (this < 0) "-" else ""
    val days = minutes / (24 * 60)
    val hours = minutes / 60 % 24
    return sign + when {
        days > 0 -> "${days}d ${hours}h ${minutes % 60}m"
        hours > 0 -> "${hours}h ${minutes % 60}m"
        else -> "${minutes % 60}m"
    }
}
