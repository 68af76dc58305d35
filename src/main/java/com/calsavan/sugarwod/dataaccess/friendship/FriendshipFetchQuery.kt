/*
 * Describes one friendship call to the cloud layer. The FriendshipQuery value picks both the cloud
 * function name and the parameter map, and only the fields that value needs are read.
 */
package com.calsavan.sugarwod.dataaccess.friendship

import com.calsavan.sugarwod.dataaccess.cloud.CloudFetchQuery

/**
 * Data class for determining the type of network call to be made along with the array of parameters.
 */
data class FriendshipFetchQuery(
        val firstAthleteId: String?,
        val secondAthleteId: String?,
        val friendshipId: String?,
        val friendshipQuery: FriendshipQuery): CloudFetchQuery {
    /**
     * [CloudFetchQuery] override
     */
    override fun toParseCloudFunctionName(): String {
        // ADD_FRIENDSHIP and REJECT_FRIENDSHIP each map to a cloud function name, while
        // GET_FRIENDSHIP falls through to else and gets an empty name.
        return when (friendshipQuery) {
            FriendshipQuery.ADD_FRIENDSHIP -> "requestFriend"
            FriendshipQuery.REJECT_FRIENDSHIP -> "rejectFriend"
            else -> ""
        }
    }

    override fun toParseParams(): Map<String, Any> {
        return when (friendshipQuery) {
            FriendshipQuery.ADD_FRIENDSHIP -> {
                // Both athlete ids must be non-null here, because casting null to the non-null Any
                // throws; REJECT_FRIENDSHIP needs friendshipId set in the same way.
                mapOf<String, Any>("athFromId" to (firstAthleteId as Any),
                        "athToId" to (secondAthleteId as Any))
            }
            FriendshipQuery.REJECT_FRIENDSHIP -> {
                mapOf<String, Any>("friendId" to (friendshipId as Any))
            }
            else -> emptyMap()
        }
    }
}
