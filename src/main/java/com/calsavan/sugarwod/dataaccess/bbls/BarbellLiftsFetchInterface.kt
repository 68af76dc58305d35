package com.calsavan.sugarwod.dataaccess.bbls

import com.calsavan.sugarwod.model.BarbellLiftCatalog

/**
 * Results come as a catalog paired with a nullable Exception; a non-null error can arrive
 * alongside a catalog, which may then be empty.
 */
interface BarbellLiftsFetchInterface {
    /**
     * Fetch a sequence of barbell lifts from the Cloud
     *
     * @param athleteId Athlete identifier
     */
    suspend fun fetchBarbellLifts(athleteId: String): Pair<BarbellLiftCatalog, Exception?>

    /**
     * Fetch a sequence of gym barbell lifts from the Cloud
     *
     * @param athleteId Athlete identifier
     * @param gymId Gym identifier
     */
    suspend fun fetchGymBarbellLifts(athleteId: String, gymId: String?): Pair<BarbellLiftCatalog, Exception?>

    /**
     * Fetch a sequence of barbell lifts from the Cloud
     *
     * @param athleteId Athlete identifier
     */
    fun fetchBarbellLiftsAsync(athleteId: String, onComplete: (BarbellLiftCatalog, Exception?) -> Unit)

    /**
     * Fetch a sequence of gym barbell lifts from the Cloud
     *
     * @param athleteId Athlete identifier
     * @param gymId Gym identifier
     */
    fun fetchGymBarbellLiftsAsync(athleteId: String, gymId: String?, onComplete: (BarbellLiftCatalog, Exception?) -> Unit)
}
