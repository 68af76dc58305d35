/*
 * Compile-time constants naming the parameter keys sent with cloud function calls.
 */
package com.calsavan.sugarwod.serviceaccess

object SugarCloudParameters {
    const val athleteId = "athId"
    const val affiliateId = "affId"
    const val barbellWorkoutId = "bblId"
    const val libraryWorkoutId = "lwId"
    const val workoutResultId = "wrId"
}
