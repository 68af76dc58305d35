package com.calsavan.sugarwod.dataaccess.cloud

/**
 * The CloudFetcher interface defines a required interface for a type taking a [CloudFetchQuery]
 * instance and provides two means of fetching the data represented by the CloudFetchQuery instance.
 */
interface CloudFetchInterface {
    /**
     * A suspendable means of waiting for and fetching the data represented by the [CloudFetchQuery]
     * instance
     * @param fetchQuery A [CloudFetchQuery] instance
     *
     */
    suspend fun fetch(fetchQuery: CloudFetchQuery): Pair<Map<String, Any>, Exception?>

    /**
     * An asynchronous means of fetching the data represented by the [CloudFetchQuery] instance
     * @param fetchQuery A [CloudFetchQuery] instance
     * @param onComplete An optional completion handler
     *
     */
    fun fetchAsync(fetchQuery: CloudFetchQuery, onComplete: ((Map<String, Any>, Exception?) -> Unit)?)
}
