/*
 * Fetches scheduled workout components for an athlete's tracks through a Parse cloud function. It
 * runs one request per parameter map in parallel and tags each result with a timeline flag.
 * fetchScheduledWorkouts launches in the caller's scope and starts an async call per map from
 * toParseParamsForTracks. It then awaits the calls in order, collecting components and per-track
 * errors, and invokes the completion once.
 */
package com.calsavan.sugarwod.serviceaccess.scheduledworkouts

import com.calsavan.sugarwod.dataaccess.scheduledworkouts.ScheduledWorkoutFetchQuery
import com.calsavan.sugarwod.dataaccess.scheduledworkouts.toParseParamsForTracks
import com.calsavan.sugarwod.model.ScheduledWorkout
import com.calsavan.sugarwod.model.Track
import com.parse.ParseCloud
import com.parse.ParseObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScheduledWorkoutService : ScheduledWorkoutServiceInterface {

    override fun fetchScheduledWorkouts(context: CoroutineScope, fetchQuery: ScheduledWorkoutFetchQuery, completion: ((List<ParseObject>, Map<String, Exception>) -> Unit)?) {
        context.launch {
            val scheduledComponents = mutableListOf<ParseObject>()
            val params = fetchQuery.toParseParamsForTracks()
            val errors = mutableMapOf<String, Exception>()

            val deferredResults = params.map { param ->
                async(SupervisorJob()) {
                    fetchScheduledWorkoutsForTrack(param)
                }
            }

            deferredResults.forEachIndexed { index, deferredResult ->
                try {
                    val result = deferredResult.await()
                    // A response without a components list is skipped, adding neither results nor
                    // an error.
                    val components = result["components"] as? List<ParseObject> ?: return@forEachIndexed
                    components.forEach { component ->
                        val scheduledComponent = component as? ScheduledWorkout ?: return@forEach
                        val athleteTrack = fetchQuery.athleteTracks.firstOrNull { it.trackId == scheduledComponent.scheduledTrack.objectId }
                        val athleteTrackTimelineType = athleteTrack?.trackTimelineType
                        // The flag is 1 only for a matching athlete track whose timeline type is
                        // RELATIVE. A missing track or a null type gives 0.
                        if( athleteTrack != null && athleteTrackTimelineType != null) {
                            scheduledComponent.put("augmentedTrackTimelineType", if (athleteTrackTimelineType == Track.TrackTimelineType.RELATIVE) 1 else 0)
                        } else {
                            scheduledComponent.put("augmentedTrackTimelineType", 0)
                        }
                        scheduledComponents.add(scheduledComponent)
                    }
                } catch (error: Exception) {
                    // The error is keyed by the athlete track at the same index, which relies on
                    // params lining up one-to-one with athleteTracks. A null trackId becomes "0".
                    val key = fetchQuery.athleteTracks[index].trackId ?: "0"
                    errors[key] = error
                    println()
                }
            }

            // The completion receives the partial results alongside any errors.
            completion?.invoke(scheduledComponents, errors)
        }

    }

    /**
     * Moves the blocking ParseCloud call onto the IO dispatcher and returns the cloud function's
     * raw map.
     */
    suspend fun fetchScheduledWorkoutsForTrack(params: Map<String, Any>): Map<String, Any> = withContext(Dispatchers.IO) {
        ParseCloud.callFunction<Map<String, Any>>("fetchScheduledComponentsForAthleteInAffiliate", params)
    }
}
