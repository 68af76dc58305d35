/*
 * Fetches an athlete's barbell lift catalog through CloudFetcher, either by suspending or by
 * callback; both paths build a BarbellLiftFetchQuery, wrap the returned "barbellLifts" list in a
 * BarbellLiftCatalog and hand back any error alongside it.
 */
package com.calsavan.sugarwod.dataaccess.bbls

import com.calsavan.sugarwod.dataaccess.cloud.CloudFetcher
import com.calsavan.sugarwod.model.BarbellLiftCatalog
import com.calsavan.sugarwod.serviceaccess.cloud.CloudServiceInterface

@SuppressWarnings("GlobalCoroutine")
class BarbellLiftsDataFetcher(cloudService: CloudServiceInterface):
    CloudFetcher(cloudService),
    BarbellLiftsFetchInterface {
    override suspend fun fetchBarbellLifts(athleteId: String)
        = fetchGymBarbellLifts(athleteId, null)

    override suspend fun fetchGymBarbellLifts(
        athleteId: String,
        gymId: String?
    ): Pair<BarbellLiftCatalog, Exception?> {
        val (data, error) = fetch(BarbellLiftFetchQuery(athleteId, gymId))
        // A missing key or a value of another type yields an empty list, and so an empty catalog.
        val barbellLifts = (data["barbellLifts"] as? List<Map<String, Any>>) ?: listOf()
        return BarbellLiftCatalog(barbellLifts) to error
    }

    override fun fetchBarbellLiftsAsync(
        athleteId: String,
        onComplete: (BarbellLiftCatalog, Exception?) -> Unit
    ) = fetchGymBarbellLiftsAsync(athleteId, null, onComplete)

    override fun fetchGymBarbellLiftsAsync(
        athleteId: String,
        gymId: String?,
        onComplete: (BarbellLiftCatalog, Exception?) -> Unit
    ) {
        // If an equal query is already in flight, this callback is queued and runs with that
        // fetch's result instead of starting a new call.
        fetchAsync(BarbellLiftFetchQuery(athleteId, gymId)) { data, error ->
            val barbellLifts = (data["barbellLifts"] as? List<Map<String, Any>>) ?: listOf()
            onComplete(BarbellLiftCatalog(barbellLifts), error)
        }
    }

}
