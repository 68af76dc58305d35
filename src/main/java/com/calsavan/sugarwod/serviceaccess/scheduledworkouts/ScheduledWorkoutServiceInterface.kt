/*
 * Contract for fetching scheduled workouts in a caller-supplied coroutine scope, reporting the
 * components found and per-track errors through an optional callback.
 */
package com.calsavan.sugarwod.serviceaccess.scheduledworkouts

import com.calsavan.sugarwod.dataaccess.scheduledworkouts.ScheduledWorkoutFetchQuery
import com.parse.ParseObject
import kotlinx.coroutines.CoroutineScope

interface ScheduledWorkoutServiceInterface {

    fun fetchScheduledWorkouts(context: CoroutineScope, fetchQuery: ScheduledWorkoutFetchQuery, completion: ((List<ParseObject>, Map<String, Exception>) -> Unit)?)

}
