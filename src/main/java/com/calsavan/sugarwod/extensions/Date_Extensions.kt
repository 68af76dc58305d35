/*
 * Date helpers that encode dates as YYYYMMDD integers, count calendar days between dates, and
 * format relative or absolute labels. Every calculation uses GregorianCalendar in the default time
 * zone. daysBetween relies on isSameYear and daysInFullYearsBetween, and sugarPrettyPrint builds
 * on both of those.
 */
package com.calsavan.sugarwod.extensions

import android.app.AlarmManager
import android.content.Context
import android.text.format.DateUtils
import com.calsavan.sugarwod.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.abs

fun Date.encodeGregorianDateToInteger(): Int {
    val calendar = GregorianCalendar().apply {
        time = this@encodeGregorianDateToInteger
    }

    // Packs the date as YYYYMMDD digits. Calendar months are 0-based, so 1 is added to make
    // January 01.
    return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(
        Calendar.DATE)
}

fun Date.gregorianCalendarDate(): Date {
    val calendar = GregorianCalendar()
    calendar.time = this
    // Truncates to local midnight so that two dates on the same day compare equal.
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    return calendar.time
}

fun Date.isSameYear(other: Date): Boolean {
    val calendar1 = GregorianCalendar().apply { time = this@isSameYear }
    val calendar2 = GregorianCalendar().apply { time = other }

    return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
}

fun Date.daysBetween(other: Date): Int {
    val calendar1 = GregorianCalendar().apply { time = this@daysBetween }
    val calendar2 = GregorianCalendar().apply { time = other }
    val thisDayOfYear = calendar1.get(Calendar.DAY_OF_YEAR)
    val otherDayOfYear = calendar2.get(Calendar.DAY_OF_YEAR)

    // Compares day-of-year numbers only, so the time of day is ignored and the result is never
    // negative.
    return when {
        this.isSameYear(other) -> abs(thisDayOfYear - otherDayOfYear)
        calendar1.get(Calendar.YEAR) <= calendar2.get(Calendar.YEAR) -> {
            // The same-year case is already handled, so here this date is in the earlier year. The
            // count is the days left in that year, plus the day in the later year, plus any whole
            // years between. Day 365 of a 365-day year to day 1 of the next year gives 365 - 365 +
            // 1 + 0 = 1.
            calendar1.getActualMaximum(Calendar.DAY_OF_YEAR) - thisDayOfYear + otherDayOfYear +
                daysInFullYearsBetween(calendar1.get(Calendar.YEAR), calendar2.get(Calendar.YEAR))
        }
        else -> {
            calendar2.getActualMaximum(Calendar.DAY_OF_YEAR) - otherDayOfYear + thisDayOfYear +
                daysInFullYearsBetween(calendar2.get(Calendar.YEAR), calendar1.get(Calendar.YEAR))
        }
    }
}

private fun daysInFullYearsBetween(earlierYear: Int, laterYear: Int): Int {
    val calendar = GregorianCalendar()
    // Counts only the years strictly between the two. Adjacent years give an empty range and 0.
    return (earlierYear + 1 until laterYear).sumOf { if (calendar.isLeapYear(it)) 366 else 365 }
}

fun Date.sugarPrettyPrint(): String {
    return when {
        // daysBetween is absolute, so dates less than 2 calendar days away in either direction get
        // a relative label at day resolution.
        this.daysBetween(Date()) < 2 -> DateUtils.getRelativeTimeSpanString(
            this.time,
            System.currentTimeMillis(),
            AlarmManager.INTERVAL_DAY,
            0)
            .toString()
        // The year is shown only for dates outside the current year.
        !this.isSameYear(
            Date()) -> SimpleDateFormat("EEE, MMM d yyyy", Locale.getDefault()).format(
            this)
        else -> SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(this)
    }
}

fun Date.monthDayPrettyPrint(): String {
    return SimpleDateFormat("M/d", Locale.getDefault()).format(this)
}

@JvmOverloads
fun Date.friendlySocialDateInterval(context: Context? = null): String {
    // Elapsed milliseconds. Integer division truncates each bucket, so 90 minutes shows as "1h".
    return with(System.currentTimeMillis() - this.time) {
        when {
            // Future times give a negative elapsed value and also land here as "now".
            this < 1000 * 60 -> context?.getString(R.string.now_friendly_interval_label)
                ?: "now" // < 1 minute
            this < 1000 * 60 * 60 -> "${this / (1000 * 60)}m" // < 1 hour
            this < 1000 * 60 * 60 * 24 -> "${this / (1000 * 60 * 60)}h" // < 1 day
            // 28 days is 2,419,200,000 ms, which overflows Int, so this bound and the next are
            // Long.
            this < 1000L * 60 * 60 * 24 * 28 -> "${this / (1000 * 60 * 60 * 24)}d" // < 4 weeks
            this < 1000L * 60 * 60 * 24 * 7 * 13 -> "${this / (1000 * 60 * 60 * 24 * 7)}w" // < 13 weeks
             else -> {
                // From 13 weeks on, the platform's default relative phrasing is used.
                DateUtils.getRelativeTimeSpanString(this@friendlySocialDateInterval.time).toString()
            }
        }
    }
}
