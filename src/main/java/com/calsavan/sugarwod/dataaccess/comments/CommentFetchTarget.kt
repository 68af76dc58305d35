/*
 * Identifies the item whose comments are wanted, with an optional secondary item and date.
 */
package com.calsavan.sugarwod.dataaccess.comments

import java.util.Date

data class CommentFetchTarget(val source: CommentSource, val id: String, val secondarySource: CommentSource?, val secondaryId: String?, val date: Date?)
