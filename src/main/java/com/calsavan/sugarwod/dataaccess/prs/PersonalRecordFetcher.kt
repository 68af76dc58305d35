/*
 * Implements the personal-record interface on top of CloudFetcher. Each method wraps its ids in a
 * PersonalRecordFetchQuery with the matching fetch kind and passes it to the inherited fetch or
 * fetchAsync. That query decides which cloud function runs and with which parameters. The
 * suspending methods return the inherited result pair, and the Async methods pass completion
 * straight through.
 */
package com.calsavan.sugarwod.dataaccess.prs

import com.calsavan.sugarwod.dataaccess.cloud.CloudFetcher
import com.calsavan.sugarwod.serviceaccess.cloud.CloudServiceInterface

/**
 * The cloud service goes only to the CloudFetcher constructor, and this class holds no fields of
 * its own.
 */
class PersonalRecordFetcher(cloudService: CloudServiceInterface): CloudFetcher (cloudService), PersonalRecordFetchInterface {
    override suspend fun fetchLibraryWorkoutPR(athleteId: String, workoutId: String, workoutResultId: String): Pair<Map<String, Any?>?, Exception?> =
        fetch(PersonalRecordFetchQuery(PersonalRecordFetch.LIBRARY_WORKOUT, athleteId, workoutId, workoutResultId))

    override suspend fun fetchBarbellLiftPR(athleteId: String, workoutId: String, workoutResultId: String): Pair<Map<String, Any?>?, Exception?> =
        fetch(PersonalRecordFetchQuery(PersonalRecordFetch.BARBELL_WORKOUT, athleteId, workoutId, workoutResultId))

    /**
     * The ids are passed in the query constructor's order: athleteId, workoutId, workoutResultId.
     * Swapping them would send ids under the wrong parameter keys.
     */
    override fun fetchLibraryWorkoutPRAsync(athleteId: String, workoutId: String, workoutResultId: String, completion: (result: Map<String, Any?>?, error: Exception?) -> Unit) =
        fetchAsync(PersonalRecordFetchQuery(PersonalRecordFetch.LIBRARY_WORKOUT, athleteId, workoutId, workoutResultId), completion)

    override fun fetchBarbellLiftPRAsync(athleteId: String, workoutId: String, workoutResultId: String, completion: (result: Map<String, Any?>?, error: Exception?) -> Unit) =
        fetchAsync(PersonalRecordFetchQuery(PersonalRecordFetch.BARBELL_WORKOUT, athleteId, workoutId, workoutResultId), completion)
}
