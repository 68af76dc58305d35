/*
 * Loads comment objects for a query, reporting them and any error through an optional callback.
 */
package com.calsavan.sugarwod.dataaccess.comments

import com.parse.ParseObject

interface CommentFetchInterface {

    fun fetchComments(fetchQuery: CommentFetchQuery, onComplete: ((comments: List<ParseObject>, error: Exception?) -> Unit)?)

}
