/*
 * Carries out friendship reads and changes between athletes. Reads go through the friendship
 * service, while friend requests and deletions build a FriendshipFetchQuery and run it through the
 * inherited cloud fetch. Each method repackages the outcome as a SugarDataResponse that holds a
 * Friendship, or no data, together with any error.
 */
package com.calsavan.sugarwod.dataaccess.friendship

import com.calsavan.sugarwod.dataaccess.cloud.CloudFetcher
import com.calsavan.sugarwod.model.Friend
import com.calsavan.sugarwod.model.Friendship
import com.calsavan.sugarwod.model.SugarDataResponse
import com.calsavan.sugarwod.model.with
import com.calsavan.sugarwod.serviceaccess.cloud.CloudServiceInterface
import com.calsavan.sugarwod.serviceaccess.friendship.FriendshipServiceInterface

/**
 * Class for accessing and updating friendships of athletes.
 */
class FriendshipFetcher(private val _friendshipService: FriendshipServiceInterface,
                        cloudService: CloudServiceInterface) : CloudFetcher(cloudService),
        FriendshipFetch {
    /**
     * Friendship override.
     */
    override suspend fun fetchFriendshipBetween(firstAthleteId: String?, secondAthleteId: String?): SugarDataResponse<Friendship> {
        val fetchQuery = FriendshipFetchQuery(firstAthleteId,
                secondAthleteId,
                null,
                FriendshipQuery.GET_FRIENDSHIP)
        // A GET_FRIENDSHIP query goes to the friendship service instead of the cloud fetch, and
        // the service's data and error are rewrapped as a Friendship response.
        val friendship = _friendshipService.fetchFriendship(fetchQuery)
        return Friendship(friendship.data).with(friendship.error)
    }

    override suspend fun requestFriendshipBetween(firstAthleteId: String?,
                                                  secondAthleteId: String?): SugarDataResponse<Friendship> {
        val fetchQuery = FriendshipFetchQuery(firstAthleteId = firstAthleteId,
                secondAthleteId = secondAthleteId,
                friendshipId = null,
                friendshipQuery = FriendshipQuery.ADD_FRIENDSHIP)
        val response = fetch(fetchQuery)
        // The cloud result is looked up under the key friend, and as? gives null when that entry
        // is missing or is not a Friend; second carries the error.
        return Friendship(response.first["friend"] as? Friend).with(response.second)
    }

    override suspend fun deleteFriendship(friendshipId: String?): SugarDataResponse<Friendship> {
        val fetchQuery = FriendshipFetchQuery(firstAthleteId = null,
                secondAthleteId = null,
                friendshipId = friendshipId,
                friendshipQuery = FriendshipQuery.REJECT_FRIENDSHIP)
        val response = fetch(fetchQuery)
        // Only the error is passed on, and any data the cloud call returned is dropped.
        return SugarDataResponse(null, response.second)
    }
}
