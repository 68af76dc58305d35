/*
 * Turns a personal-record request into Parse cloud-function parameters and a function name. The
 * fetch kind picks both the function and the key that holds the workout id.
 */
package com.calsavan.sugarwod.dataaccess.prs

import com.calsavan.sugarwod.dataaccess.cloud.CloudFetchQuery

data class PersonalRecordFetchQuery(
    val dataFetch: PersonalRecordFetch,
    val athleteId: String,
    val workoutId: String,
    val workoutResultId: String
) : CloudFetchQuery {

    /**
     * Example: BARBELL_WORKOUT with workoutId w1 gives athId, wrId and bblId=w1. LIBRARY_WORKOUT
     * puts w1 under lwId instead.
     */
    override fun toParseParams(): Map<String, Any> =
        mutableMapOf(
            "athId" to athleteId,
            "wrId" to workoutResultId,
            (if (dataFetch == PersonalRecordFetch.BARBELL_WORKOUT) "bblId" else "lwId") to workoutId
        )

    override fun toParseCloudFunctionName(): String =
        if (dataFetch == PersonalRecordFetch.BARBELL_WORKOUT) "calculatePRForBarbellLift_v4" else "calculatePRForLibraryWorkout_v4"
}
