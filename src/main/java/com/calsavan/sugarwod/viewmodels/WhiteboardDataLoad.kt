/*
 * Named bit flags for the parts of whiteboard data to load; the combined entries are bitwise ORs
 * of the single flags.
 */
package com.calsavan.sugarwod.viewmodels

enum class WhiteboardDataLoad(v: Int) {
    NONE(0x00),
    WHITEBOARD(0x01),
    SCHEDULED_WORKOUTS(0x02),
    ATHLETE_TRACKS(0x04),
    WORKOUT_RESULTS(0x08),
    HISTORICAL_WORKOUT_RESULTS(0x10),
    COMMENTS(0x20),

    WHITEBOARD_WITH_COMMENTS(WHITEBOARD.value or COMMENTS.value),

    MODELS_FOR_TRACK(SCHEDULED_WORKOUTS.value or WORKOUT_RESULTS.value or HISTORICAL_WORKOUT_RESULTS.value or COMMENTS.value),
    MODELS_FOR_DATE(MODELS_FOR_TRACK.value or WHITEBOARD.value),

    FULL_LOAD(MODELS_FOR_DATE.value or ATHLETE_TRACKS.value);

    val value: Int
        get() = field

    init {
        value = v
    }

    /**
     * True only when every bit of other is set here; FULL_LOAD (0x3F) contains MODELS_FOR_TRACK
     * (0x3A), and any non-enum argument gives false.
     */
    infix fun contains(other: Any?) : Boolean {
        if (other !is WhiteboardDataLoad) return false
        return (value and other.value) == other.value
    }
}
