/*
 * Describes a scheduled-workout request for one gym and athlete across tracks and a date range
 * held as encoded integers. The secondary constructors accept model objects and Dates and convert
 * them through objectId and encodeGregorianDateToInteger. The extension then expands the query
 * into one Parse parameter map per track.
 */
package com.calsavan.sugarwod.dataaccess.scheduledworkouts

import com.calsavan.sugarwod.extensions.encodeGregorianDateToInteger
import com.calsavan.sugarwod.model.Affiliate
import com.calsavan.sugarwod.model.Athlete
import com.calsavan.sugarwod.model.SugarTrack

import java.util.Date
import java.util.ArrayList

data class ScheduledWorkoutFetchQuery @JvmOverloads constructor(
    val gymId: String,
    val athleteId: String,
    val athleteTracks: List<SugarTrack>,
    val startDateInteger: Int,
    val endDateInteger: Int = startDateInteger,
    val attributes: List<String>? = null
) {

    /**
     * Single-track form: it wraps the track in a one-element list and delegates to the list
     * constructor.
     */
    constructor(
        gym: Affiliate,
        athlete: Athlete,
        track: SugarTrack,
        startDate: Date,
        endDate: Date = startDate
    ) : this(gym, athlete, listOf(track), startDate, endDate)

    /**
     * The Date overloads never set attributes, so queries built through them always have null
     * attributes.
     */
    constructor(
        gym: Affiliate,
        athlete: Athlete,
        tracks: List<SugarTrack>,
        startDate: Date,
        endDate: Date = startDate
    ) : this(gym.objectId, athlete.objectId, tracks, startDate.encodeGregorianDateToInteger(), endDate.encodeGregorianDateToInteger())

    /**
     * Compares the same six constructor properties a data class would. The lists compare element
     * by element.
     */
    override fun equals(other: Any?): Boolean =
        other is ScheduledWorkoutFetchQuery && gymId == other.gymId && athleteId == other.athleteId
                && athleteTracks == other.athleteTracks && startDateInteger == other.startDateInteger
                && endDateInteger == other.endDateInteger && attributes == other.attributes

    // Hash code derived from the same fields as equals
    override fun hashCode(): Int = listOf(gymId, athleteId, athleteTracks, startDateInteger, endDateInteger, attributes).hashCode()
}

/**
 * Example: tracks with ids t1 and t2 give two maps that share affId, athId and both dates, each
 * with its own trackId.
 */
internal fun ScheduledWorkoutFetchQuery.toParseParamsForTracks(): MutableList<MutableMap<String, Any>> {
    val queries = mutableListOf<MutableMap<String, Any>>()
    this.athleteTracks.forEach {
        // A track with a null trackId is skipped, so the list can be shorter than athleteTracks or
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
