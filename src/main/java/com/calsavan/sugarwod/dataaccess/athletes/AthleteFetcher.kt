/*
 * Serves athlete, friend, track, gym-directory and team lookups by sending each query to the
 * athlete or gym service and caching successful results per query. Every fetch goes through
 * doFetch, which answers from the cache when it can. Otherwise it queues the caller's callback and
 * starts at most one service request per query at a time. When the service responds,
 * onFetchComplete stores a successful result and hands the same result to every queued callback.
 * It then resets the query's state so a later cache miss starts a new request.
 */
package com.calsavan.sugarwod.dataaccess.athletes

import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.dataaccess.gyms.GymFetchQuery
import com.calsavan.sugarwod.model.Athlete
import com.calsavan.sugarwod.model.AthleteAccess
import com.calsavan.sugarwod.model.SugarTrack
import com.calsavan.sugarwod.model.Track
import com.calsavan.sugarwod.serviceaccess.athletes.AthleteServiceInterface
import com.calsavan.sugarwod.serviceaccess.gyms.GymServiceInterface
import java.util.concurrent.locks.ReentrantLock

/**
 * Fetches athletes through the athlete and gym services and keeps a cache of responses
 */

class AthleteFetcher(private val _athleteService: AthleteServiceInterface,
                     private val _gymService: GymServiceInterface) : AthleteFetchInterface {

    /**
     * Marks queries whose service request is in flight, so duplicate callers join the waiting list
     * instead of issuing another request.
     */
    private var _isFetchingMap = mutableMapOf<AthleteFetchQuery, Boolean>()
    /**
     * Callbacks waiting on each query's in-flight request; read and written only while
     * _completionsLock is held, together with _isFetchingMap.
     */
    private var _completionsMap = mutableMapOf<AthleteFetchQuery, MutableList<((List<Any>, Exception?) -> Unit)?>?>()
    private val _completionsLock = ReentrantLock()
    /**
     * Holds successful results only; a missing or null entry counts as a miss and makes doFetch
     * call the service.
     */
    private var _cacheMap = mutableMapOf<AthleteFetchQuery, List<Any>?>()

    // Implement interface

    override fun fetchAthlete(athleteId: String, onComplete: (List<Any>?, Exception?) -> Unit) {
        // Only the fetch kind and athlete id go into the query that doFetch uses as the cache and
        // waiting-list key.
        val fetchQuery = AthleteFetchQuery(AthleteDataFetch.ATHLETE, athleteId)

        doFetch(fetchQuery) { results, exception ->
            onComplete?.invoke(results, exception)
        }
    }

    override fun fetchAthleteFriends(athleteId: String, onComplete: (List<Any>?, Exception?) -> Unit) {
        val fetchQuery = AthleteFetchQuery(AthleteDataFetch.ATHLETE_FRIENDS, athleteId)

        doFetch(fetchQuery) { results, exception ->
            onComplete?.invoke(results, exception)
        }
    }

    override fun fetchAthleteTracks(athleteId: String?, gymId: String?, onComplete: (List<SugarTrack>?, Exception?) -> Unit) {
        // Both ids go into the key, so one athlete with two different gym ids gets two separate
        // cache entries.
        val fetchQuery = AthleteFetchQuery(AthleteDataFetch.ATHLETE_TRACKS, athleteId, gymId)

        // Results for ATHLETE_TRACKS are wrapped as SugarTrack in doFetch, so this filter keeps
        // them and drops anything else.
        doFetch(fetchQuery) { results, exception ->
            onComplete(results.filterIsInstance<SugarTrack>(), exception)
        }
    }

    override fun fetchAthleteDirectory(gymId: String, coachesOnly: Boolean, onComplete: (List<Any>?, Exception?) -> Unit) {
        // Named arguments leave athleteId at its default; the gym id and the coaches flag identify
        // the query.
        val fetchQuery = AthleteFetchQuery(AthleteDataFetch.GYM_ATHLETES, gymId = gymId, coachesOnly = coachesOnly)

        doFetch(fetchQuery) { results, exception ->
            onComplete?.invoke(results, exception)
        }
    }

    override fun fetchCurrentAthlete(): Athlete = SugarWODApp.getInstance().currentAthlete

    /**
     * Converts the session's integer permission codes with fromInteger, and returns an empty list
     * when there is no app instance, access or permission list.
     */
    override fun fetchSessionAccessPermissions(): List<AthleteAccess.AthleteAccessPermission> =
        SugarWODApp.getInstance()?.currentAccess?.permissions?.map { AthleteAccess.AthleteAccessPermission.fromInteger(it) } ?: listOf()

    override fun fetchSugarTeam(onComplete: (List<Any>?, Exception?) -> Unit) {
        doFetch(AthleteFetchQuery(AthleteDataFetch.SUGAR_TEAM)) { results, exception ->
            onComplete?.invoke(results, exception)
        }
    }

    override fun invalidateCache() {
        // Sets every entry to null instead of removing it; doFetch treats null as a miss.
        for(item in _cacheMap.entries) {
            _cacheMap[item.key] = null
        }
    }

    // Private functions

    private fun doFetch(fetchQuery: AthleteFetchQuery, onComplete: ((List<Any>, Exception?) -> Unit)?) {
        // Collects raw service results for the branches that pass them through unchanged.
        val serviceResult = mutableListOf<Any>()

        val cacheResult = _cacheMap[fetchQuery]

        // A hit answers synchronously with no exception and never touches the lock or the service.
        if(cacheResult != null) {
            onComplete?.invoke(cacheResult, null)
            return
        }

        _completionsLock.lock()
        // The callback is queued before the in-flight check, so a caller that joins a running
        // request is still answered when it finishes.
        if (onComplete != null) {
            if (_completionsMap[fetchQuery] == null) {
                _completionsMap[fetchQuery] = mutableListOf()
            }

            _completionsMap[fetchQuery]?.add(onComplete)
        }

        if (_isFetchingMap[fetchQuery] == null) {
            _isFetchingMap[fetchQuery] = false
        }

        // The entry is assigned just above when absent, so the non-null assertion holds here.
        if(_isFetchingMap[fetchQuery]!!) {
            _completionsLock.unlock()
            return
        }

        // The query is marked as fetching before the lock is released, so a concurrent miss on the
        // same query only queues its callback.
        _isFetchingMap[fetchQuery] = true
        _completionsLock.unlock()

        when(fetchQuery.dataFetch) {
            AthleteDataFetch.ATHLETE -> _athleteService.fetchAthlete(fetchQuery) { results, exception ->
                serviceResult.addAll(results)

                onFetchComplete(fetchQuery, serviceResult, exception)
            }

            // Each raw item becomes a SugarTrack before caching, so cached and fresh results have
            // the same shape.
            AthleteDataFetch.ATHLETE_TRACKS -> _athleteService.fetchAthleteTracks(fetchQuery) { results, exception ->
                val objects = mutableListOf<Any>()

                for (item in results) {
                    objects.add(SugarTrack(item))
                }

                onFetchComplete(fetchQuery, objects, exception)
            }

            AthleteDataFetch.ATHLETE_FRIENDS -> _athleteService.fetchAthleteFriends(fetchQuery) { results, exception ->
                serviceResult.addAll(results)

                onFetchComplete(fetchQuery, serviceResult, exception)
            }

            AthleteDataFetch.GYM_ATHLETES -> _athleteService.fetchGymAthletes(fetchQuery) { results, exception ->
                serviceResult.addAll(results)

                onFetchComplete(fetchQuery, serviceResult, exception)
            }

            AthleteDataFetch.SUGAR_TEAM -> _athleteService.fetchSugarTeam { results, exception ->
                serviceResult.addAll(results)

                onFetchComplete(fetchQuery, serviceResult, exception)
            }

            AthleteDataFetch.GYM_TRACKS -> {
                val gymFetchQuery = GymFetchQuery(fetchQuery.gymId)

                _gymService.fetchTracks(gymFetchQuery) { results, exception ->
                    val tracksResult = generateAthleteAccessTracks(results)

                    onFetchComplete(fetchQuery, tracksResult, exception)
                }
            }
        }
    }

    private fun onFetchComplete(fetchQuery: AthleteFetchQuery, serviceResult: List<Any>, exception: Exception?) {
        // Failed results are not cached, so the next call for this query goes to the service
        // again.
        if(exception == null) {
            _cacheMap[fetchQuery] = serviceResult
        }

        _completionsLock.lock()
        val completions = _completionsMap[fetchQuery]
        // Callbacks run while the lock is held, before the query is marked idle.
        completions?.forEach {
            it?.invoke(serviceResult, exception)
        }

        // Clearing the list and the flag together lets the next miss start a new request with a
        // new waiting list.
        _completionsMap[fetchQuery] = null
        _isFetchingMap[fetchQuery] = false
        _completionsLock.unlock()
    }

    private fun generateAthleteAccessTracks(serviceResult: List<Any>): List<SugarTrack> {
        val tracks = mutableListOf<SugarTrack>()
        val privateTrackIds = mutableListOf<String?>()
        val accessGroup = SugarWODApp.getInstance().currentAccess
        val privateTracks = accessGroup?.privateTracks
        if(privateTracks != null) {
            privateTracks.forEach {
                privateTrackIds.add(it.objectId)
            }
        }

        for(obj in serviceResult) {
            // Entries that are not maps are skipped, as are tracks that lack a type or an id.
            if(obj is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                val sugarTrack = SugarTrack(obj as Map<String, Any>)
                val trackType = sugarTrack.trackType
                val trackId = sugarTrack.trackId
                if(trackType == null || trackId == null) {
                    continue
                }

                // Example: with private ids ["a"], a public track "x", a private-group track "a"
                // and a private-group track "b" give ["x", "a"].
                if(trackType == Track.TrackType.PUBLIC) {
                    tracks.add(sugarTrack)
                } else if(trackType == Track.TrackType.PRIVATE_GROUP && privateTrackIds.contains(trackId)) {
                    tracks.add(sugarTrack)
                }
            }
        }

        return tracks
    }
}
