/*
 * Defines the athlete data source. Two calls return results directly, while the rest deliver
 * either a list or an exception through an onComplete callback. Because it extends the caching
 * interface, any implementation must also clear its cache when asked.
 */
package com.calsavan.sugarwod.dataaccess.athletes

import com.calsavan.sugarwod.dataaccess.CachingFetcherInterface
import com.calsavan.sugarwod.model.Athlete
import com.calsavan.sugarwod.model.AthleteAccess
import com.calsavan.sugarwod.model.SugarTrack

interface AthleteFetchInterface: CachingFetcherInterface {
    fun fetchCurrentAthlete(): Athlete
    fun fetchSessionAccessPermissions(): List<AthleteAccess.AthleteAccessPermission?>
    fun fetchAthlete(athleteId: String, onComplete: (athletes: List<Any>?, exception: Exception?) -> Unit)
    fun fetchAthleteDirectory(gymId: String, coachesOnly: Boolean, onComplete: (athletes: List<Any>?, exception: Exception?) -> Unit)
    fun fetchAthleteFriends(athleteId: String, onComplete: (athletes: List<Any>?, exception: Exception?) -> Unit)
    fun fetchAthleteTracks(athleteId: String?, gymId: String?, onComplete: (tracks: List<SugarTrack>?, exception: Exception?) -> Unit)
    fun fetchSugarTeam(onComplete: (athletes: List<Any>?, exception: Exception?) -> Unit)
}
