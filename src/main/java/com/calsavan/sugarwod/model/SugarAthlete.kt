/*
 * Builds an athlete view model from an optional Athlete. It copies the name and image files, then
 * in init fills in visibility, the profile URL and gym details from the source object.
 */
package com.calsavan.sugarwod.model

class SugarAthlete(athleteDto: Athlete? = null) : SugarObject(athleteDto) {

    var isCoach = false

    var athleteName = athleteDto?.fullName()
    /**
     * Stays PRIVATE unless the athlete has preferences, so a null athleteDto makes isPrivate
     * return true.
     */
    var visibility = Athlete.VisibilityLevel.PRIVATE

    var profileImageFile = athleteDto?.profileImageFile

    var coverImageFile = athleteDto?.coverImageFile

    var profileImageUrl: String? = null

    /**
     * A placeholder gym always exists, and init overwrites its name and objectId from the
     * athlete's affiliate data.
     */
    var athleteGym: SugarGym? = SugarGym(null)

    init {
        athleteDto?.athletePreferences?.let { preferences ->
            visibility = preferences.visibility
        }
        athleteDto?.profileImageURL?.let {
            // An empty URL is ignored, so profileImageUrl stays null rather than empty.
            if(it.isNotEmpty()) {
                profileImageUrl = it
            }
        }
        athleteGym?.name = athleteDto?.affiliateName
        athleteDto?.affiliate?.let { affiliate ->
            athleteGym?.objectId = affiliate.objectId
        }
    }

    fun isPrivate(): Boolean {
        return visibility == Athlete.VisibilityLevel.PRIVATE
    }
}
