/*
 * Decodes a YYYYMMDD integer back into a Date at local midnight.
 */
package com.calsavan.sugarwod.extensions

import java.util.Date
import java.util.GregorianCalendar

fun Int.decodeDateIntegerToGregorianDate(): Date {
    val calendar = GregorianCalendar()
    // % 10000 keeps only the last four digits of the year.
    val theYear = (this / 10000) % 10000
    val theMonth = ((this / 100) % 100) - 1
    val theDay = this % 100
    calendar[theYear, theMonth] = theDay

    // Clears the current time of day that the fresh calendar carried.
    return calendar.time.gregorianCalendarDate()
}
