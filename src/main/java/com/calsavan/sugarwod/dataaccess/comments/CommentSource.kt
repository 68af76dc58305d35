/*
 * Kinds of item comments attach to; toParseParams gives NONE and TRACK no type name.
 */
package com.calsavan.sugarwod.dataaccess.comments

enum class CommentSource {
    NONE,
    WHITEBOARD,
    TRACK,
    SCHEDULED_WORKOUT,
    WORKOUT_RESULT,
    FEED_ITEM,
}
