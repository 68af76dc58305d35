/*
 * Merges simultaneous fetches of scheduled workouts for the same query. Each caller's callback is
 * queued under completionsLock, and only a caller that finds no fetch in flight calls the service.
 * The results are filtered to workouts on the query's athlete tracks and then handed to every
 * queued callback. onFetchComplete runs under the same lock, clears the queue and the in-flight
 * flag, and so lets the next call start a new fetch.
 */
package com.calsavan.sugarwod.dataaccess.scheduledworkouts

import com.calsavan.sugarwod.model.ScheduledWorkout
import com.calsavan.sugarwod.serviceaccess.scheduledworkouts.ScheduledWorkoutServiceInterface
import com.parse.ParseObject
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope

class ScheduledWorkoutFetcher(private val scheduledWorkoutService: ScheduledWorkoutServiceInterface) :
    ScheduledWorkoutFetchInterface {
    /**
     * Keyed by query, this is true from the service call until onFetchComplete, so later callers
     * only add their callback.
     */
    private val isFetchingMap = mutableMapOf<ScheduledWorkoutFetchQuery, Boolean>()
    private val completionsMap =
        mutableMapOf<ScheduledWorkoutFetchQuery, ArrayList<((List<ParseObject>, Map<String, Exception>) -> Unit)>?>()
    private val completionsLock = ReentrantLock()

    override fun fetchScheduledWorkouts(
        context: CoroutineScope,
        fetchQuery: ScheduledWorkoutFetchQuery,
        onComplete: ((scheduledWorkout: List<ParseObject>, error: Map<String, Exception>) -> Unit)?
    ) {
        val scheduledWorkouts = mutableListOf<ParseObject>()
        completionsLock.lock()

        if (onComplete != null) {
            if (completionsMap[fetchQuery] == null) {
                completionsMap[fetchQuery] = arrayListOf()
            }
            completionsMap[fetchQuery]?.add(onComplete)
        }
        if (isFetchingMap[fetchQuery] == null) {
            isFetchingMap[fetchQuery] = false
        }
        // While a fetch is running, the callback queued above gets that fetch's results; a null
        // onComplete just returns.
        if (isFetchingMap[fetchQuery]!!) {
            completionsLock.unlock()
            return
        }
        // The flag is set before unlocking so other callers see it, while the service call runs
        // outside the lock.
        isFetchingMap[fetchQuery] = true
        completionsLock.unlock()
        val athleteTrackIds = fetchQuery.athleteTracks.mapNotNull { it.trackId }

        scheduledWorkoutService.fetchScheduledWorkouts(
            context,
            fetchQuery
        ) { results: List<ParseObject>, errors: Map<String, Exception> ->
            results?.let {
                // A result is kept only if its scheduledTrack objectId is in athleteTrackIds. For
                // example, with ids [a, b] and workouts on tracks a and c, only the first is kept.
                val athleteWorkouts = it.mapNotNull { scheduledWorkout ->
                    (scheduledWorkout as ScheduledWorkout).scheduledTrack?.let {
                        if (athleteTrackIds.contains(it.objectId))
                            scheduledWorkout else null
                    }
                }
                scheduledWorkouts.addAll(athleteWorkouts)
            }
            onFetchComplete(fetchQuery, scheduledWorkouts, errors)
        }
    }

    private fun onFetchComplete(
        query: ScheduledWorkoutFetchQuery,
        scheduledWorkouts: List<ParseObject>,
        errors: Map<String, Exception>
    ) {
        completionsLock.lock()
        // Callbacks run while the lock is held; setting the entry to null afterwards means the
        // next callback starts a fresh list.
        completionsMap[query]?.forEach {
            it.invoke(scheduledWorkouts, errors)
        }
        completionsMap[query] = null
        isFetchingMap[query] = false
        completionsLock.unlock()
    }
}
