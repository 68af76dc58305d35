/*
 * Carries an optional gym id identifying which gym to fetch.
 */
package com.calsavan.sugarwod.dataaccess.gyms

data class GymFetchQuery (
    val gymId: String?
)
