/*
 * Builds one TrackInfoDTO for each entry whose value is a map, under that entry's key; other
 * entries are skipped.
 */
package com.calsavan.sugarwod.dto

data class TracksInfoDTO(val dataMap: Map<String, Any?>?) {
    var tracksMap = mutableMapOf<String, TrackInfoDTO?>()
    init {
        dataMap?.forEach { kv ->
            (kv.value as? Map<String, Any?>)?.let {
                tracksMap[kv.key] = TrackInfoDTO(it)
            }
        }
    }
}
