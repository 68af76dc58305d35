/*
 * Contract for fetching comment objects for a query, passed to an optional callback with any
 * error.
 */
package com.calsavan.sugarwod.serviceaccess.comments

import com.calsavan.sugarwod.dataaccess.comments.CommentFetchQuery
import com.parse.ParseObject

interface CommentServiceInterface {
    fun fetchComments(fetchQuery: CommentFetchQuery, completion: ((List<ParseObject>, Exception?) -> Unit)?)
}
