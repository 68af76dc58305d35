/*
 * Contract for fetching a gym's tracks, delivered to an optional completion callback.
 */
package com.calsavan.sugarwod.serviceaccess.gyms

import com.calsavan.sugarwod.dataaccess.gyms.GymFetchQuery

interface GymServiceInterface {
    fun fetchTracks(fetchQuery: GymFetchQuery, completion: ((List<Any>, Exception?) -> Unit)?)
}
