/*
 * Wraps Parse cloud function calls described by a CloudFetchQuery, offering a suspend variant and
 * a callback variant. Both turn the query into a function name and parameters. Both report failure
 * as a second value instead of throwing, with an empty map in place of the result.
 */
package com.calsavan.sugarwod.serviceaccess.cloud

import com.calsavan.sugarwod.dataaccess.cloud.CloudFetchQuery
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException

class CloudService: CloudServiceInterface{
    override suspend fun callFunction(fetchQuery: CloudFetchQuery): Pair<Map<String, Any>, Exception?> {
        return try {
            // ParseCloud.callFunction is the synchronous Parse call, and nothing here moves it to
            // another dispatcher, so it runs on the caller's thread.
            Pair(ParseCloud.callFunction<Map<String, Any>>(fetchQuery.toParseCloudFunctionName(), fetchQuery.toParseParams()), null)
        } catch (exception: Exception) {
            // Any exception ends up here paired with an empty map, so callers must check the error
            // rather than the map's contents.
            Pair(emptyMap(), exception)
        }
    }

    override fun callFunctionAsync(fetchQuery: CloudFetchQuery, completion: ((Map<String, Any>, Exception?) -> Unit)?) {
        ParseCloud.callFunctionInBackground(fetchQuery.toParseCloudFunctionName(),fetchQuery.toParseParams(),
            object: FunctionCallback<Map<String, Any>> {
                override fun done(`object`: Map<String, Any>?, parseException: ParseException?) {
                    // A null result becomes an empty map; with a null completion the outcome is
                    // silently dropped.
                    completion?.invoke(`object` ?: emptyMap(), parseException)
                }
            })
    }
}
