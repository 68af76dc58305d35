package com.calsavan.sugarwod.dataaccess.comments

/**
 * Value equality lets equal queries share one in-flight fetch in CommentFetcher.
 */
data class CommentFetchQuery(val primaryId: String, val secondaryId: String?, val target: CommentFetchTarget)
