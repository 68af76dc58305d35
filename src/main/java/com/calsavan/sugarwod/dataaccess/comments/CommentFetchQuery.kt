/*
 * Describes a comment fetch and turns it into the nested parameter map sent to the service. The
 * target item goes under "target", primaryId under "athlete", and secondaryId under "affiliate".
 */
package com.calsavan.sugarwod.dataaccess.comments

data class CommentFetchQuery(val primaryId: String, val secondaryId: String?, val target: CommentFetchTarget)

/**
 * Example: a WHITEBOARD target with id "w1", secondaryId "t1" and no date gives target {type:
 * TBWhiteboard, id: w1, secondaryType: TBTrack, secondaryTypeId: t1}.
 */
fun CommentFetchQuery.toParseParams(): Map<String, Any?> {
    val params = mutableMapOf<String, Any>()

    var targetMap = mutableMapOf<String, Any>()

    /**
     * NONE and TRACK fall through to null, so their target map gets no type or id.
     */
    val targetType = when (target.source) {
        CommentSource.WHITEBOARD -> "TBWhiteboard"
        CommentSource.WORKOUT_RESULT -> "TBWorkoutResult"
        CommentSource.SCHEDULED_WORKOUT -> "TBScheduledWorkout"
        CommentSource.FEED_ITEM -> "TBFeedItem"
        else -> null
    }

    /**
     * The secondary type comes from the primary source, so target.secondarySource is not read
     * here.
     */
    val secondaryTargetType = when (target.source) {
        CommentSource.WHITEBOARD -> "TBTrack"
        else -> null
    }

    if (targetType != null) {
        targetMap = hashMapOf("type" to targetType, "id" to target.id)
    }

    if (secondaryTargetType != null && target.secondaryId != null) {
        targetMap["secondaryType"] = secondaryTargetType
        targetMap["secondaryTypeId"] = target.secondaryId
    }

    /**
     * Date.time is milliseconds since the epoch and is added even when no type was set.
     */
    target.date?.let {
        targetMap["dateInt"] = it.time
    }

    params["target"] = targetMap

    params["athlete"] = hashMapOf("id" to primaryId)

    /**
     * The affiliate entry is left out when secondaryId is null.
     */
    secondaryId?.let {
        params["affiliate"] = hashMapOf("id" to it)
    }

    return params
}
