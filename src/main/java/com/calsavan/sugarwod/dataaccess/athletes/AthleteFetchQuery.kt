/*
 * Describes one athlete lookup as a kind, optional ids and a coaches flag, and turns it into a
 * parameter map.
 */
package com.calsavan.sugarwod.dataaccess.athletes

data class AthleteFetchQuery(val dataFetch: AthleteDataFetch,
                                  val athleteId: String? = null,
                                  val gymId: String? = null,
                                  val coachesOnly: Boolean = false)

/**
 * Builds the Parse parameters for this query; missing ids are left out.
 */
fun AthleteFetchQuery.toParseParams(): Map<String, *> {
    val params = mutableMapOf<String, Any>()
    when(dataFetch) {
        AthleteDataFetch.GYM_ATHLETES -> {
            gymId?.let { params["affId"] = it }
            // For gym athletes coachesOnly is always included, false by default, even when gymId
            // is null.
            params["coachesOnly"] = coachesOnly
        }
        AthleteDataFetch.ATHLETE_TRACKS -> {
            gymId?.let { params["affId"] = it }
            athleteId?.let { params["athId"] = it }
        }
        else -> {}
    }
    /**
     * Other kinds, such as ATHLETE or SUGAR_TEAM, yield an empty map.
     */
    return params
}
