package bike.x.shared.models

enum class TimeConstants(val seconds: Int, val minutes: Int) {
    MINUTE(60, 1),
    HALF_HOUR(1800, 30),
    HOUR(3600, 60),
    HALF_DAY(43200, 720),
    DAY(86400, 1440)
}

/**
 * The interval in whole minutes as text ("30" for 1800 seconds), or null when there is none; the
 * caller adds the unit.
 */
fun getTimeConstantsText(seconds: Int?): String? = seconds?.let { (it / TimeConstants.MINUTE.seconds).toString() }
