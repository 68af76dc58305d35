package com.calsavan.sugarwod.dataaccess.cloud

import com.calsavan.sugarwod.dispatchgroup.DispatchGroup
import com.calsavan.sugarwod.serviceaccess.cloud.CloudServiceInterface
import java.util.concurrent.locks.ReentrantLock

/**
 * *Terms*
 *
 * Query (a.k.a [CloudFetchQuery]) - a set of parameters that describe data intended to received from
 * the Cloud
 *
 * *Reason for Existance*
 *
 * This type exists in an attempt to cull the multiple hits on the cloud back end for data in flight
 * from a single client. It does the procurement for multiple simultanious
 * requests for data and returns the same data to potentially multiple observers of that data once
 * the procurement completes.
 *
 * As soon as a procured set of results is returned the cache clears.
 *
 * Multiple concurrent requests could be received having the same [CloudFetchQuery].
 * When potentially simultaneous requests arrive having the same query only one request is executed, the
 * Cloud [.fetch] is called once. The result is returned to
 * all individual calls to [.fetchAsync] with a matching query.
 *
 * Multiple data fetches will not be in progress at the same time using the same CloudFetchQuery.
 *
 * While a [CloudFetchQuery]'s data fetch is in progress any additional calls to
 * [.fetchAsync] or [.fetch] will be provided the same data as the one initiated
 * data fetch when it returns from the Cloud.
 *
 *
 * Once a data fetch has been provided to those interested in it or initiated it will be able to be initiated again.
 *
 * Thread safe.
 */
@SuppressWarnings("GlobalCoroutine")
abstract class CloudFetcher (private val _cloudService: CloudServiceInterface) : CloudFetchInterface {
    /**
     * Absent means never seen, false means idle, and true means a fetch for that query is running.
     */
    private val _isFetchingMap = mutableMapOf<CloudFetchQuery, Boolean>()
    /**
     * Waiters per query, flushed and emptied by onFetchComplete each time a fetch finishes.
     */
    private val _completionsMap = mutableMapOf<CloudFetchQuery, ArrayList<(Map<String,Any>, Exception?)->Unit>>()
    private val _completionsLock = ReentrantLock()

    override suspend fun fetch(
        fetchQuery: CloudFetchQuery
    ): Pair<Map<String, Any>, Exception?> {
        _completionsLock.lock()
        if (_isFetchingMap[fetchQuery] == null) {
            _isFetchingMap[fetchQuery] = false
        }
        val isFetching = _isFetchingMap[fetchQuery]!!
        _isFetchingMap[fetchQuery] = true

        lateinit var resultPair: Pair<Map<String, Any>, Exception?>
        // A true flag read under the lock means another caller started the fetch, so this
        // call only waits for its result.
        if (isFetching)
        {
            // A fetch for this query is already in flight; wait for its result
            val fetchDispatchGroup = DispatchGroup()

            fetchDispatchGroup.enter()

            if (_completionsMap[fetchQuery] == null) {
                _completionsMap[fetchQuery] = arrayListOf()
            }

            // The callback assigns resultPair before leave(), so it is initialized once join()
            // returns.
            _completionsMap[fetchQuery]?.add { result, error ->
                resultPair = result to error
                fetchDispatchGroup.leave()
            }

            _completionsLock.unlock()

            fetchDispatchGroup.join()
        } else {
            _completionsLock.unlock()

            resultPair = _cloudService.callFunction(fetchQuery)

            val (result, error) = resultPair

            onFetchComplete(fetchQuery, result, error)
        }

        return resultPair
    }

    override fun fetchAsync(
        fetchQuery: CloudFetchQuery,
        onComplete: ((Map<String, Any>, Exception?)->Unit)?
    ) {
        _completionsLock.lock()
        // A null onComplete still starts or joins a fetch but registers no callback.
        onComplete?.let {
            if (_completionsMap[fetchQuery] == null) {
                _completionsMap[fetchQuery] = arrayListOf()
            }

            _completionsMap[fetchQuery]?.add(onComplete)
        }
        if (_isFetchingMap[fetchQuery] == null) {
            _isFetchingMap[fetchQuery] = false
        }
        val isFetching = _isFetchingMap[fetchQuery]!!
        _isFetchingMap[fetchQuery] = true
        _completionsLock.unlock()

        if (isFetching)
        {
            // The running fetch will deliver its result to the callback just registered.
            return
        }

        _cloudService.callFunctionAsync(fetchQuery) { result, error ->
            onFetchComplete(fetchQuery, result, error)
        }
    }

    private fun onFetchComplete(query: CloudFetchQuery, data: Map<String, Any>, error: Exception?)
    {
        _completionsLock.lock()
        // Callbacks run while the lock is held, on the thread that completed the fetch.
        _completionsMap[query]?.forEach { function -> function(data, error) }
        _completionsMap[query]?.clear()
        // Clearing the list and resetting the flag lets the next request for this query start a
        // new fetch.
        _isFetchingMap[query] = false
        _completionsLock.unlock()
    }
}
