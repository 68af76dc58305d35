/*
 * Fetches comments through the "fetchComments" Parse cloud function in the background and reports
 * them through an optional callback. Queries with no source or an empty target id return early
 * without a network call. The comment objects are read from the "objects" entry of the cloud
 * result map.
 */
package com.calsavan.sugarwod.serviceaccess.comments

import com.calsavan.sugarwod.dataaccess.comments.CommentFetchQuery
import com.calsavan.sugarwod.dataaccess.comments.CommentSource
import com.calsavan.sugarwod.dataaccess.comments.toParseParams
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseObject

class CommentService: CommentServiceInterface {
    override fun fetchComments(fetchQuery: CommentFetchQuery, completion: ((List<ParseObject>, Exception?) -> Unit)?) {
        // The early exit gives an empty list and a null error, which callers cannot tell apart
        // from a real empty result.
        if (fetchQuery.target.source == CommentSource.NONE || fetchQuery.target.id.isEmpty()) {
            completion?.invoke(emptyList(), null)
            return
        }
        ParseCloud.callFunctionInBackground("fetchComments",fetchQuery.toParseParams(),
            object : FunctionCallback<Map<String, Any>> {
                override fun done(`object`: Map<String, Any>?, parseException: ParseException?) {
                    // A null result, a missing "objects" key or a non-List value all yield an
                    // empty list; element types are not checked by the cast.
                    var commentObjects  = `object`?.get("objects") as? List<ParseObject> ?: emptyList<ParseObject>()
                    completion?.invoke(commentObjects, parseException)
                }
            })
    }

}
