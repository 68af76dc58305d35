/*
 * Picks which personal-record calculation a PersonalRecordFetchQuery targets.
 */
package com.calsavan.sugarwod.dataaccess.prs

enum class PersonalRecordFetch {LIBRARY_WORKOUT, BARBELL_WORKOUT}
