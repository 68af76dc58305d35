/*
 * Holds one shared fetcher per data area, each built once over the matching SugarService endpoint,
 * and exposes them as static properties for Java callers. invalidateCaches walks a registry of
 * caching fetchers, and only the athlete fetcher is registered, so the others are not cleared by
 * it.
 */
package com.calsavan.sugarwod.dataaccess

import com.calsavan.sugarwod.dataaccess.athletes.AthleteFetchInterface
import com.calsavan.sugarwod.dataaccess.athletes.AthleteFetcher
import com.calsavan.sugarwod.dataaccess.bbls.BarbellLiftsDataFetcher
import com.calsavan.sugarwod.dataaccess.bbls.BarbellLiftsFetchInterface
import com.calsavan.sugarwod.dataaccess.comments.CommentFetchInterface
import com.calsavan.sugarwod.dataaccess.comments.CommentFetcher
import com.calsavan.sugarwod.dataaccess.friendship.FriendshipFetch
import com.calsavan.sugarwod.dataaccess.friendship.FriendshipFetcher
import com.calsavan.sugarwod.dataaccess.prs.PersonalRecordFetchInterface
import com.calsavan.sugarwod.dataaccess.prs.PersonalRecordFetcher
import com.calsavan.sugarwod.dataaccess.scheduledworkouts.ScheduledWorkoutFetchInterface
import com.calsavan.sugarwod.dataaccess.scheduledworkouts.ScheduledWorkoutFetcher
import com.calsavan.sugarwod.serviceaccess.SugarService

import kotlin.jvm.JvmStatic

object DataProvider {
    /**
     * Registry for invalidateCaches. It is filled in init, which runs after the property
     * initializers declared before it, so athleteFetcher already exists when it is added.
     */
    private val cachingFetchers: ArrayList<CachingFetcherInterface> = ArrayList()

    @JvmStatic
    fun invalidateCaches() {
        // Calls each registered fetcher in insertion order. With an empty list this does nothing.
        cachingFetchers.forEach {
            it.invalidateCache()
        }
    }

    @JvmStatic
    val commentFetcher: CommentFetchInterface = CommentFetcher(SugarService.commentService)
    @JvmStatic
    val athleteFetcher: AthleteFetchInterface = AthleteFetcher(SugarService.athleteService, SugarService.gymService)
    @JvmStatic
    val friendshipFetcher: FriendshipFetch = FriendshipFetcher(SugarService.friendshipService, SugarService.cloudService)
    @JvmStatic
    val scheduledWorkoutFetcher: ScheduledWorkoutFetchInterface = ScheduledWorkoutFetcher(SugarService.scheduledWorkoutService)
    @JvmStatic
    val personalRecordFetcher: PersonalRecordFetchInterface = PersonalRecordFetcher(SugarService.cloudService)
    @JvmStatic
    val barbellLiftsFetcher: BarbellLiftsFetchInterface = BarbellLiftsDataFetcher(SugarService.cloudService)

    init {
        cachingFetchers.add(athleteFetcher)
    }
}
