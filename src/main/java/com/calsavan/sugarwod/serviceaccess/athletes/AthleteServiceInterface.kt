/*
 * Declares the asynchronous athlete lookups a caller can request. Every method returns nothing and
 * reports later through an optional completion that takes a result list and a possible exception.
 */
package com.calsavan.sugarwod.serviceaccess.athletes

import com.calsavan.sugarwod.dataaccess.athletes.AthleteFetchQuery
import com.calsavan.sugarwod.dto.AthleteTrackDTO
import com.parse.ParseObject

interface AthleteServiceInterface {

    fun fetchAthlete(fetchQuery: AthleteFetchQuery, completion: ((List<ParseObject>, Exception?) -> Unit)?)

    fun fetchAthleteFriends(fetchQuery: AthleteFetchQuery, completion: ((List<ParseObject>, Exception?) -> Unit)?)

    /**
     * Unlike the other lookups, delivers AthleteTrackDTO values rather than raw ParseObjects.
     */
    fun fetchAthleteTracks(fetchQuery: AthleteFetchQuery, completion: ((List<AthleteTrackDTO>, Exception?) -> Unit)?)

    fun fetchGymAthletes(fetchQuery: AthleteFetchQuery, completion: ((List<ParseObject>, Exception?) -> Unit)?)

    fun fetchSugarTeam(completion: ((List<ParseObject>, Exception?) -> Unit)?)

}
