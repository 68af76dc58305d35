/*
 * Declares a scheduled-workout fetch run in a scope the caller supplies. It reports results and
 * keyed errors through an optional callback.
 */
package com.calsavan.sugarwod.dataaccess.scheduledworkouts

import com.parse.ParseObject

import kotlinx.coroutines.CoroutineScope

interface ScheduledWorkoutFetchInterface {
    fun fetchScheduledWorkouts(
        context: CoroutineScope,
        fetchQuery: ScheduledWorkoutFetchQuery,
        onComplete: ((results: List<ParseObject>, errors: Map<String, Exception>) -> Unit)?
    )
}
