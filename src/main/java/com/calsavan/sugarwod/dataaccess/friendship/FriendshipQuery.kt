package com.calsavan.sugarwod.dataaccess.friendship

/**
 * Enum for determining which path the server will do when a friendship is requested.
 */
enum class FriendshipQuery {
    /**
     * Constants for controlling data access.
     */
    GET_FRIENDSHIP,
    /**
     * Only ADD and REJECT map to cloud functions and parameters.
     */
    ADD_FRIENDSHIP,
    REJECT_FRIENDSHIP,
}
