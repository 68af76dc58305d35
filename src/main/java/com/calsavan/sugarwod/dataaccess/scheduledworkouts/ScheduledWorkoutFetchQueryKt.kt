@file:JvmName("ScheduledWorkoutFetchQueryKt")

package com.calsavan.sugarwod.dataaccess.scheduledworkouts

import java.util.ArrayList

/**
 * Builds one param map per track. Each map repeats the gym, athlete and date range.
 */
internal fun ScheduledWorkoutFetchQuery.toParseParamsForTracks(): MutableList<MutableMap<String, Any>> {
    val queries = mutableListOf<MutableMap<String, Any>>()
    this.athleteTracks.forEach {
        // Tracks without a trackId are skipped, so the result can be shorter than athleteTracks or
        // empty.
        val trackId = it.trackId ?: return@forEach
        val currentQuery = mutableMapOf<String, Any>()
        currentQuery["affId"] = this.gymId
        currentQuery["athId"] = this.athleteId
        currentQuery["trackId"] = trackId
        currentQuery["startDateInteger"] = this.startDateInteger
        currentQuery["endDateInteger"] = this.endDateInteger
        (this@toParseParamsForTracks.attributes as? Collection<*>)?.let { attributes ->
            currentQuery["attributes"] = ArrayList(attributes)
        }
        queries.add(currentQuery)
    }
    return queries
}
