/*
 * Gives the app one shared instance of each service, created when this object is first accessed
 * and then reused for every later call. Most are typed by their interface, so callers see only the
 * declared operations. @JvmStatic lets Java code reach them as static members.
 */
package com.calsavan.sugarwod.serviceaccess

import com.calsavan.sugarwod.serviceaccess.athletes.AthleteService
import com.calsavan.sugarwod.serviceaccess.athletes.AthleteServiceInterface
import com.calsavan.sugarwod.serviceaccess.cloud.CloudService
import com.calsavan.sugarwod.serviceaccess.cloud.CloudServiceInterface
import com.calsavan.sugarwod.serviceaccess.comments.CommentService
import com.calsavan.sugarwod.serviceaccess.comments.CommentServiceInterface
import com.calsavan.sugarwod.serviceaccess.friendship.FriendshipService
import com.calsavan.sugarwod.serviceaccess.friendship.FriendshipServiceInterface
import com.calsavan.sugarwod.serviceaccess.gyms.GymService
import com.calsavan.sugarwod.serviceaccess.gyms.GymServiceInterface
import com.calsavan.sugarwod.serviceaccess.scheduledworkouts.ScheduledWorkoutService

object SugarService {

    @JvmStatic
    val cloudService: CloudServiceInterface = CloudService()

    @JvmStatic
    val commentService: CommentServiceInterface = CommentService()

    @JvmStatic
    val athleteService: AthleteServiceInterface = AthleteService()

    @JvmStatic
    val friendshipService: FriendshipServiceInterface = FriendshipService()

    @JvmStatic
    val gymService: GymServiceInterface = GymService()

    /**
     * Typed as the concrete class rather than an interface, so callers can reach every public
     * member of ScheduledWorkoutService.
     */
    @JvmStatic
    val scheduledWorkoutService: ScheduledWorkoutService = ScheduledWorkoutService()

}
