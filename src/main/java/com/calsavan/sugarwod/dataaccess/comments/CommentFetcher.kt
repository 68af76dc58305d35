/*
 * Merges overlapping fetches of equal queries into one service call. The first caller for a query
 * marks it as fetching and calls the service. Callers with an equal query that arrive before the
 * result only queue their callbacks. When the result arrives, every queued callback gets the same
 * comments and error, the queue is emptied and the flag is reset. Both maps are read and written
 * only while holding the lock.
 */
package com.calsavan.sugarwod.dataaccess.comments

import com.calsavan.sugarwod.serviceaccess.comments.CommentServiceInterface
import com.parse.ParseObject
import java.util.concurrent.locks.ReentrantLock

class CommentFetcher(private val commentService: CommentServiceInterface): CommentFetchInterface {
    /**
     * Whether a service call is in flight for each query; data-class equality makes equal queries
     * share one entry.
     */
    private val _isFetchingMap = mutableMapOf<CommentFetchQuery, Boolean>()
    /**
     * Callbacks waiting for the current fetch of each query.
     */
    private val _completionsMap = mutableMapOf<CommentFetchQuery, ArrayList<(comments: List<ParseObject>, error: Exception?) -> Unit>>()
    private val _completionsLock = ReentrantLock()

    override fun fetchComments(fetchQuery: CommentFetchQuery, onComplete: ((comments: List<ParseObject>, error: Exception?) -> Unit)?) {
        _completionsLock.lock()

        // A null callback still starts a fetch if none is running, but nothing is notified for
        // that caller.
        onComplete?.let {
            if (_completionsMap[fetchQuery] == null) {
                _completionsMap[fetchQuery] = ArrayList()
            }
            _completionsMap[fetchQuery]?.add(it)
        }

        if (_isFetchingMap[fetchQuery] == null) {
            _isFetchingMap[fetchQuery] = false
        }

        // A fetch for this query is already running; its completion will notify the queued callbacks
        if (_isFetchingMap[fetchQuery]!!) {
            _completionsLock.unlock()
            return
        }

        _isFetchingMap[fetchQuery] = true

        // The lock is released before the service call, so other callers are not blocked for the
        // length of the fetch.
        _completionsLock.unlock()

        commentService.fetchComments(fetchQuery) { comments, error ->
            onFetchComplete(fetchQuery, comments, error)
        }
    }

    private fun onFetchComplete(query: CommentFetchQuery, comments: List<ParseObject>, error: Exception?) {
        _completionsLock.lock()

        // Callbacks run on whatever thread the service completes on, while the lock is still held.
        _completionsMap[query]?.forEach {
            it(comments, error)
        }
        _completionsMap[query]?.clear()

        // Resetting the flag lets the next call for this query start a new fetch.
        _isFetchingMap[query] = false

        _completionsLock.unlock()
    }
}
