/*
 * Contract for a suspend lookup of the Friend record linking two athletes, returned as data or
 * error.
 */
package com.calsavan.sugarwod.serviceaccess.friendship

import com.calsavan.sugarwod.dataaccess.friendship.FriendshipFetchQuery
import com.calsavan.sugarwod.model.Friend
import com.calsavan.sugarwod.model.SugarDataResponse

interface FriendshipServiceInterface {
    suspend fun fetchFriendship(fetchQuery: FriendshipFetchQuery): SugarDataResponse<Friend>
}
