package com.calsavan.sugarwod.analytics

/**
 * Each tag is the event name sent to Firebase, and to Parse as eventId.
 */
enum class AnalyticsEvent(private val tag: String) {
    LAUNCH("launch"),
    APP_OPEN("app_open"),
    GIVE_FIST_BUMP("give_fistbump"),
    ADD_COMMENT("add_comment"),
    VIEW_WHITEBOARD("view_whiteboard"),
    VIEW_SCOREBOARD("view_scoreboard"),
    VIEW_ATHLETE_PREP("view_athlete_prep"),
    VIEW_COACHES_PREP("view_coaches_prep"),
    VIEW_WORKOUT_RESULT("view_workout_result"),
    VIEW_MOVEMENT_VIDEO("view_movement_video"),
    VIEW_ATHLETE_PRS("view_athlete_prs");

    fun tagForEvent(): String = tag
}
