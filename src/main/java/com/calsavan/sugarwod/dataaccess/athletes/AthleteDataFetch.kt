/*
 * Names the kinds of athlete and track lookups a query can ask for.
 */
package com.calsavan.sugarwod.dataaccess.athletes

enum class AthleteDataFetch {
    ATHLETE, ATHLETE_FRIENDS, ATHLETE_TRACKS, GYM_ATHLETES, GYM_TRACKS, SUGAR_TEAM
}
