/*
 * Reads start and end date integers from a map; missing keys give null.
 */
package com.calsavan.sugarwod.dto

data class AthleteTrackAccessibleDatesDTO(val datesMap: Map<String, Int>) {
    val startDateInteger = datesMap["startsAtDateInteger"]
    val endDateInteger = datesMap["endsAtDateInteger"]
}
