/*
 * Pairs a track with its optional parsed per-athlete track info.
 */
package com.calsavan.sugarwod.dto

import com.calsavan.sugarwod.model.Track

data class AthleteTrackDTO(
    val track: Track,
    val trackInfo: TrackInfoDTO?
)
