/*
 * Builds a track model in one of two ways: from an athlete's track data, decoding integer dates
 * and working out the athlete's access window and run, or from a plain JSON map that fills only
 * the id, key, type and name. Equality and hashing use trackId alone, so two tracks with the same
 * id match even when their dates differ.
 */
package com.calsavan.sugarwod.model

import com.calsavan.sugarwod.dto.AthleteTrackDTO
import com.calsavan.sugarwod.dto.TrackInfoDTO
import com.calsavan.sugarwod.extensions.daysBetween
import com.calsavan.sugarwod.extensions.decodeDateIntegerToGregorianDate
import java.util.Date
import java.util.concurrent.TimeUnit

class SugarTrack {

    val trackId: String
    val trackKey: String
    val trackType: Track.TrackType?
    val trackName: String
    val trackTimelineType: Track.TrackTimelineType?
    val trackStartDate: Date?
    val trackEndDate: Date?
    // access start date is date user can first access the track
    val athleteAccessStartDate: Date?
    val athleteAccessEndDate: Date?

    val athleteStartDate: Date?
    val athleteEndDate: Date?

    constructor(athleteTrackData: AthleteTrackDTO) {

        trackId = athleteTrackData.track.objectId
        trackName = athleteTrackData.track.name
        // Without a key, the workout of the day track uses "workout-of-the-day" and any other
        // track uses its name.
        trackKey = athleteTrackData.track["key"] as? String ?: if (athleteTrackData.track.isWorkoutOfTheDay) "workout-of-the-day" else trackName
        // A missing type is UNDEFINED.
        trackType = Track.TrackType.fromInteger(athleteTrackData.track["type"] as? Int ?: Track.TrackType.UNDEFINED.toInteger())
        // A missing timeline type counts as ABSOLUTE.
        trackTimelineType = Track.TrackTimelineType.fromInteger(athleteTrackData.track["timelineType"] as? Int ?: Track.TrackTimelineType.ABSOLUTE.toInteger())
        // A date integer of 0 means no date and gives null.
        trackStartDate = if (athleteTrackData.track.startsAtDateInteger == 0) null else athleteTrackData.track.startsAtDateInteger.decodeDateIntegerToGregorianDate()
        trackEndDate = if (athleteTrackData.track.endsAtDateInteger == 0) null else athleteTrackData.track.endsAtDateInteger.decodeDateIntegerToGregorianDate()
        val trackInfo: TrackInfoDTO? = athleteTrackData.trackInfo
        if (trackInfo != null) {
            if (trackInfo.accessibleDateRanges.isNotEmpty()) {
                // Only the first accessible range is used, and a null bound leaves that date null.
                athleteAccessStartDate = trackInfo.accessibleDateRanges[0].startDateInteger?.let { it.decodeDateIntegerToGregorianDate() }
                athleteAccessEndDate = trackInfo.accessibleDateRanges[0].endDateInteger?.let { it.decodeDateIntegerToGregorianDate() }
            } else {
                athleteAccessStartDate = null
                athleteAccessEndDate = null
            }
            // The athlete's own start is used first; without it the access start is used.
            athleteStartDate = trackInfo.athleteStartDateInt?.let { it.decodeDateIntegerToGregorianDate() } ?: athleteAccessStartDate
            athleteEndDate = (trackInfo.athleteStartDateInt?.let { it.decodeDateIntegerToGregorianDate() }?.apply {
                // Adds the track's length in days to the athlete's start. With no track start the
                // offset is 0, and with no end the start is compared with itself. For example, if
                // daysBetween gives 30, the end falls 30 days after the athlete's start.
                time += TimeUnit.DAYS.toMillis(trackStartDate?.let { it.daysBetween(trackEndDate ?: it).toLong() } ?: 0L)
            }) ?: athleteAccessEndDate
        } else {
            athleteStartDate = null
            athleteEndDate = null
            athleteAccessStartDate = null
            athleteAccessEndDate = null
        }
    }

    constructor(json: Map<String, Any>) {
        // Absent or wrongly typed fields become empty strings or null, so two tracks built without
        // an id both have "" and compare equal.
        trackId = json["id"] as? String ?: ""
        trackKey = json["key"] as? String ?: ""
        trackType = (json["type"] as? Int)?.let { Track.TrackType.fromInteger(it) }
        trackName = json["name"] as? String ?: ""
        trackStartDate = null
        trackEndDate = null
        trackTimelineType = null
        athleteStartDate = null
        athleteEndDate = null
        athleteAccessStartDate = null
        athleteAccessEndDate = null
    }

    override fun equals(other: Any?): Boolean {
        return other is SugarTrack && other.trackId == trackId
    }

    override fun hashCode(): Int {
        return trackId.hashCode()
    }

}
