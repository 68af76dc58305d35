/*
 * Resolves a workout's real calendar date from its encoded integer, optionally shifting relative
 * schedules onto a sentinel date.
 */
package com.calsavan.sugarwod.extensions

import com.calsavan.sugarwod.model.ScheduledWorkout
import java.util.Date
import java.util.concurrent.TimeUnit

fun ScheduledWorkout.actualScheduledDate(
    relativeMarkerSourceDate: Date?,
    sentinelMarkerDate: Date?
): Date {
    val baseDate = scheduledDateInteger.decodeDateIntegerToGregorianDate()

    if (!isScheduledWithRelativeTimeline) return baseDate

    if (relativeMarkerSourceDate != null && sentinelMarkerDate != null) {
        // daysBetween is non-negative, so the sentinel is always moved forward.
        val numberDays = baseDate.daysBetween(relativeMarkerSourceDate)

        return Date(sentinelMarkerDate.time).apply {
            // A distance of 3 days adds 259,200,000 ms to a copy of the sentinel date.
            time += TimeUnit.DAYS.toMillis(numberDays.toLong())
        }
    } else {
        return baseDate
    }
}
