package com.calsavan.sugarwod.dataaccess.cloud

/**
 * A CloudFetchQuery instance describes the inputs required to perform a Cloud Function call in
 * order to fetch data from the Cloud.
 */
interface CloudFetchQuery {
    /**
     * CloudFetcher keys in-flight fetches by query, so equality must cover every parameter.
     */
    fun toParseCloudFunctionName(): String

    fun toParseParams(): Map<String, Any>
}
