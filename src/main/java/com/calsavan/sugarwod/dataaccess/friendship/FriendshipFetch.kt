package com.calsavan.sugarwod.dataaccess.friendship

import com.calsavan.sugarwod.model.Friendship
import com.calsavan.sugarwod.model.SugarDataResponse

/**
 * Interface for a Friendship data accessor.
 */
interface FriendshipFetch {

    /**
     * Makes a network call and fetches the friendship data between two athletes.
     *
     * @param firstAthleteId the id of an athlete.
     * @param secondAthleteId the id of a different athlete.
     * @return Sugar data response containing a Friendship object.
     */
    suspend fun fetchFriendshipBetween(firstAthleteId: String?, secondAthleteId: String?): SugarDataResponse<Friendship>

    /**
     * Makes a network call and requests friendship for an athlete.
     *
     * @param firstAthleteId the person to make a friend request call.
     * @param secondAthleteId the person to friend request to.
     * @return Sugar data response containing a Friendship object.
     */
    suspend fun requestFriendshipBetween(firstAthleteId: String?, secondAthleteId: String?): SugarDataResponse<Friendship>

    /**
     * Makes a network call and deletes a friendship between two athletes.
     *
     * @param friendshipId the id of an friendship of two athletes.
     * @return Sugar data response without data, carrying only the error if any.
     */
    suspend fun deleteFriendship(friendshipId: String?): SugarDataResponse<Friendship>
}
