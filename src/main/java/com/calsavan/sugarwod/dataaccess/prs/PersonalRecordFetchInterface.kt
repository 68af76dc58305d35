/*
 * Declares personal-record lookups for library workouts and barbell lifts. Each lookup comes in
 * two forms: one delivers the result map and error to a callback, and a suspending one returns
 * them as a pair.
 */
package com.calsavan.sugarwod.dataaccess.prs

interface PersonalRecordFetchInterface {

    /**
     * Both completion arguments are nullable, so callers must check each.
     */
    fun fetchLibraryWorkoutPRAsync(athleteId: String, workoutId: String, workoutResultId: String, completion: (result: Map<String, Any?>?, error: Exception?) -> Unit)

    suspend fun fetchLibraryWorkoutPR(athleteId: String, workoutId: String, workoutResultId: String): Pair<Map<String, Any?>?, Exception?>

    fun fetchBarbellLiftPRAsync(athleteId: String, workoutId: String, workoutResultId: String, completion: (result: Map<String, Any?>?, error: Exception?) -> Unit)

    suspend fun fetchBarbellLiftPR(athleteId: String, workoutId: String, workoutResultId: String): Pair<Map<String, Any?>?, Exception?>
}
