/*
 * Holds the names of server-side cloud functions as compile-time constants, so callers pass one
 * shared string instead of repeating the literal at each call.
 */
package com.calsavan.sugarwod.serviceaccess

object SugarCloudFunctions {

    const val athleteFeed = "getAthleteFeed"
    const val athleteActivityCounts = "athleteActivityCounts"
    const val athleteActiveDayCounts = "athleteActiveDayCountsGrouped"
    const val barbellLiftPr = "calculatePRForBarbellLift_v4"
    const val libraryWorkoutPr = "calculatePRForLibraryWorkout_v4"
    const val barbellLifts = "fetchBarbellLiftsForAthleteInAffiliate"
    const val requestFriend = "requestFriend"
    const val rejectFriend = "rejectFriend"
}
