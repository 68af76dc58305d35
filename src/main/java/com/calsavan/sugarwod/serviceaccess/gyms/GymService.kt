/*
 * Fetches a gym's tracks over HTTP with Volley and passes them to an optional callback as a list
 * of key-value maps. The request is queued on the app-wide request queue. The listeners run later,
 * when a response or an error arrives. On error the callback receives an empty list and the Volley
 * error.
 */
package com.calsavan.sugarwod.serviceaccess.gyms

import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.dataaccess.gyms.GymFetchQuery
import com.calsavan.sugarwod.serviceaccess.SugarEndpoints

class GymService: GymServiceInterface {

    override fun fetchTracks(
        fetchQuery: GymFetchQuery,
        completion: ((List<Any>, Exception?) -> Unit)?
    ) {
        // With no gym id, no request is made and the callback gets an empty list with a null
        // error.
        if (fetchQuery.gymId == null) {
            completion?.invoke(emptyList(), null)
            return
        }
        // The id is appended directly after gymBasePath, so for gym id "g1" the URL ends in
        // "g1/tracks?type=all".
        val url =  SugarEndpoints.baseHost + SugarEndpoints.gymBasePath + fetchQuery.gymId + "/tracks?type=all"

        val jsonObjectRequest = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                val tracks = response.getJSONArray("tracks")
                val trackList = mutableListOf<Map<String, Any>>()
                // Each track object is copied key by key into a plain map. Nested objects or
                // arrays stay as org.json values rather than being converted.
                for (i in 0 until tracks.length()) {
                    val track = tracks.getJSONObject(i)
                    val trackMap = mutableMapOf<String, Any>()
                    val keys = track.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val value = track.get(key)
                        trackMap[key] = value
                    }
                    trackList.add(trackMap)
                }
                completion?.invoke(trackList as List<Any>, null)
            },
            Response.ErrorListener { error ->
                Log.d("SugarWODApp", error.toString())
                completion?.invoke(emptyList(), error)
            })
    // Adding the request to the queue is what starts it, so fetchTracks returns before the
    // callback fires.
    SugarWODApp.getInstance().requestQueue.add(jsonObjectRequest)
    }
}
