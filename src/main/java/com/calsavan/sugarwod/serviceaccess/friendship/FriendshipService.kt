/*
 * Looks up the Friend record between the two athletes named by id in a FriendshipFetchQuery. It
 * wraps the outcome in a SugarDataResponse.
 */
package com.calsavan.sugarwod.serviceaccess.friendship

import com.calsavan.sugarwod.dataaccess.friendship.FriendshipFetchQuery
import com.calsavan.sugarwod.model.Athlete
import com.calsavan.sugarwod.model.Friend
import com.calsavan.sugarwod.model.SugarDataResponse
import com.calsavan.sugarwod.model.with
import com.parse.ParseException
import com.parse.ParseObject

class FriendshipService: FriendshipServiceInterface {
    override suspend fun fetchFriendship(fetchQuery: FriendshipFetchQuery): SugarDataResponse<Friend> {
       return try {
           // Each id becomes an Athlete pointer built without fetching its data. Only the first
           // element of the pair returned by Friend.queryFriendship is kept.
           SugarDataResponse(Friend.queryFriendship(ParseObject.createWithoutData(Athlete::class.java, fetchQuery.firstAthleteId),
               ParseObject.createWithoutData(Athlete::class.java, fetchQuery.secondAthleteId)).first, null)
        } catch (exception: ParseException) {
            // Only ParseException is turned into a null-data response; any other exception
            // propagates to the caller.
            SugarDataResponse(null, exception)
        }
    }
}
