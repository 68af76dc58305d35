/*
 * Reads athlete data from the Parse backend, either through ParseQuery on Athlete or Friend or
 * through named cloud functions. Each method starts its request in the background and returns at
 * once. The optional completion later receives a list, never null but empty when nothing usable
 * came back, together with the ParseException passed through unchanged. The service keeps no state
 * between calls, so its methods can be called in any order.
 */
package com.calsavan.sugarwod.serviceaccess.athletes

import com.calsavan.sugarwod.dataaccess.athletes.AthleteFetchQuery
import com.calsavan.sugarwod.dataaccess.athletes.toParseParams
import com.calsavan.sugarwod.dto.AthleteTrackDTO
import com.calsavan.sugarwod.dto.TracksInfoDTO
import com.calsavan.sugarwod.model.Athlete
import com.calsavan.sugarwod.model.Friend
import com.calsavan.sugarwod.model.Track
import com.parse.FindCallback
import com.parse.FunctionCallback
import com.parse.GetCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery

class AthleteService : AthleteServiceInterface {

    override fun fetchAthlete(fetchQuery: AthleteFetchQuery, completion: ((List<ParseObject>, Exception?) -> Unit)?) {
        val query = ParseQuery(Athlete::class.java)
        val keys = listOf(
                "firstName",
                "lastName",
                "affiliate",
                "affiliateDisplayName",
                "profileImageFile",
                "coverImageFile",
                "athletePreferences"
        )

        query.selectKeys(keys)
        // Fetches the athletePreferences object in full along with the athlete instead of leaving
        // only its pointer.
        query.include("athletePreferences")
        // Tries the network first and falls back to the locally cached result if the network
        // request fails.
        query.cachePolicy = ParseQuery.CachePolicy.NETWORK_ELSE_CACHE
        query.getInBackground(fetchQuery.athleteId, object : GetCallback<Athlete> {
            override fun done(athlete: Athlete?, e: ParseException?) {
                // Wraps the single result so that a missing athlete arrives as an empty list
                // rather than null.
                completion?.invoke(listOfNotNull(athlete), e)
            }
        })
    }

    override fun fetchAthleteFriends(fetchQuery: AthleteFetchQuery, completion: ((List<ParseObject>, Exception?) -> Unit)?) {
        // Limits the results to friendships of the given athlete that are in FRIENDS status.
        val query = Friend.queryFriendshipsOfAthlete(fetchQuery.athleteId, Friend.FriendStatus.FRIENDS)

        query.findInBackground(object : FindCallback<Friend> {
            override fun done(list: List<Friend>?, e: ParseException?) {
                completion?.invoke(list ?: emptyList(), e)
            }
        })
    }

    override fun fetchAthleteTracks(fetchQuery: AthleteFetchQuery, completion: ((List<AthleteTrackDTO>, Exception?) -> Unit)?) {

        ParseCloud.callFunctionInBackground("fetchTracksForAthleteInAffiliate", fetchQuery.toParseParams(), object : FunctionCallback<Map<String, Any>> {
            override fun done(map: Map<String, Any>?, e: ParseException?) {
                val athleteTracks = ArrayList<AthleteTrackDTO>()

                // The cast checks only that the value is a list; if "tracks" is missing or is not
                // a list, no DTOs are built and the completion gets an empty list.
                val tracks = map?.get("tracks") as? List<Track>

                if (tracks != null) {
                    // Holds per-track extra info keyed by track objectId; when "tracksInfo" is
                    // absent, each DTO simply gets null info.
                    val tracksInfo = (map?.get("tracksInfo") as? Map<String, Any>)?.let { TracksInfoDTO(it) }

                    for (track in tracks) {
                        // For example, tracks [A, B] with info only for A yield the DTOs (A,
                        // infoA) and (B, null); the !! throws if a returned track has no objectId.
                        val trackInfoDTO = tracksInfo?.tracksMap?.get(track.objectId!!)
                        athleteTracks.add(AthleteTrackDTO(track, trackInfoDTO))
                    }
                }

                // Runs on both success and failure, so callers must check e as well as the list.
                if (completion != null ) {
                    completion(athleteTracks, e)
                }
            }
        })
    }

    override fun fetchGymAthletes(fetchQuery: AthleteFetchQuery, completion: ((List<ParseObject>, Exception?) -> Unit)?) {
        ParseCloud.callFunctionInBackground("fetchAthletesWithAccess", fetchQuery.toParseParams(), object : FunctionCallback<Map<String, Any>> {
            override fun done(map: Map<String, Any>?, e: ParseException?) {
                // Athletes come back under the "objects" key; a null response or a missing key
                // gives an empty list.
                val athletes = map?.get("objects") as? List<ParseObject> ?:  emptyList()
                completion?.invoke(athletes, e)
            }
        })
    }

    override fun fetchSugarTeam(completion: ((List<ParseObject>, Exception?) -> Unit)?) {
        val query = ParseQuery.getQuery(Athlete::class.java)
        // Keeps only athletes flagged isSugarTeam, loading just their name and profile image
        // fields.
        query.whereEqualTo("isSugarTeam", true)
        query.selectKeys(listOf("firstName", "lastName", "profileImageFile"))

        query.findInBackground(object : FindCallback<Athlete> {
            override fun done(list: List<Athlete>?, e: ParseException?) {
                completion?.invoke(list ?: emptyList(), e)
            }
        })
    }


}
