/*
 * Describes the cloud call fetching an athlete's barbell lifts, optionally scoped to a gym.
 */
package com.calsavan.sugarwod.dataaccess.bbls

import com.calsavan.sugarwod.dataaccess.cloud.CloudFetchQuery

/**
 * Data-class equality lets CloudFetcher share one in-flight fetch among equal queries.
 */
data class BarbellLiftFetchQuery (
        val athleteId: String,
        val gymId: String?
): CloudFetchQuery {
    override fun toParseCloudFunctionName() = "fetchBarbellLiftsForAthleteInAffiliate"

    override fun toParseParams(): MutableMap<String, Any> {
        val params = mutableMapOf<String, Any>("athId" to athleteId)

        // A null gymId omits "affId".
        gymId?.run { params.put("affId", this) }

        return params
    }
}
