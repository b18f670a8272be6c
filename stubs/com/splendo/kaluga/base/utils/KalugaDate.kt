// Stands in for Splendo's Kaluga (base.utils): dates as a lenient java.util.Calendar.
package com.splendo.kaluga.base.utils

import java.util.Calendar

/**
 * Only the month is exposed here; Kaluga's KalugaDate also offers the year, day, hour and other
 * fields.
 */
interface KalugaDate : Comparable<KalugaDate> {
    val millisecondSinceEpoch: Long
    /** 1 (January) to 12; values outside roll over into other years. */
    var month: Int

    override fun compareTo(other: KalugaDate): Int = millisecondSinceEpoch.compareTo(other.millisecondSinceEpoch)
}

class DefaultKalugaDate private constructor(private val calendar: Calendar) : KalugaDate {

    override val millisecondSinceEpoch: Long get() = calendar.timeInMillis

    override var month: Int
        get() = calendar.get(Calendar.MONTH) + 1
        set(value) = calendar.set(Calendar.MONTH, value - 1)

    override fun equals(other: Any?) = other is KalugaDate && other.millisecondSinceEpoch == millisecondSinceEpoch
    override fun hashCode() = millisecondSinceEpoch.hashCode()
    override fun toString() = calendar.time.toString()

    companion object {
        fun now(offsetInMilliseconds: Long = 0L): KalugaDate = epoch(System.currentTimeMillis() + offsetInMilliseconds)

        fun epoch(offsetInMilliseconds: Long): KalugaDate =
            DefaultKalugaDate(Calendar.getInstance().apply { isLenient = true; timeInMillis = offsetInMilliseconds })
    }
}
