/*
 * Parses one track's info map into its accessible date ranges and the athlete's start date.
 */
package com.calsavan.sugarwod.dto

data class TrackInfoDTO(val dateMap: Map<String, Any?>?) {
    var athleteStartDateInt: Int? = null
    var accessibleDateRanges = arrayListOf<AthleteTrackAccessibleDatesDTO>()

    init {
        dateMap?.let {
            (it["accessibleDateRanges"] as? List< Map<String, Int>>)?.let {
                it.forEach {
                    accessibleDateRanges.add(AthleteTrackAccessibleDatesDTO(it))
                }
            }

            // A missing or non-Int value leaves this null.
            athleteStartDateInt = it["athletesStartDateInteger"] as? Int
        }

    }
}
