/*
 * Contract for running a cloud function from a query, either as a suspend call returning result
 * and error or through a callback.
 */
package com.calsavan.sugarwod.serviceaccess.cloud

import com.calsavan.sugarwod.dataaccess.cloud.CloudFetchQuery

interface CloudServiceInterface {
    suspend fun callFunction(fetchQuery: CloudFetchQuery): Pair<Map<String, Any>, Exception?>
    fun callFunctionAsync(fetchQuery: CloudFetchQuery, completion: ((Map<String, Any>, Exception?) -> Unit)?)
}
