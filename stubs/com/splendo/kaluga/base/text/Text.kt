// Stands in for Splendo's Kaluga (base.text): printf-style formatting and date formatters over java.text.
package com.splendo.kaluga.base.text

import com.splendo.kaluga.base.utils.KalugaDate
import java.text.DateFormat
import java.util.Date
import java.util.Locale

fun String.format(vararg args: Any?): String = java.lang.String.format(Locale.getDefault(), this, *args)

enum class DateFormatStyle(internal val javaStyle: Int) {
    Short(DateFormat.SHORT),
}

class KalugaDateFormatter private constructor(private val format: DateFormat) {

    fun format(date: KalugaDate): String = format.format(Date(date.millisecondSinceEpoch))

    companion object {
        /** The date in [style] of the default locale and time zone. */
        fun dateFormat(style: DateFormatStyle) = KalugaDateFormatter(DateFormat.getDateInstance(style.javaStyle))

        /** The time of day in [style] of the default locale and time zone. */
        fun timeFormat(style: DateFormatStyle) = KalugaDateFormatter(DateFormat.getTimeInstance(style.javaStyle))
    }
}
