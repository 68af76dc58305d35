/*
 * Names each tracked app event with the tag it is reported under and builds the parameter map sent
 * with it. Every event carries athlete, session, platform and app version. Engagement events also
 * carry the current affiliate and whether the user has coach permission.
 */
package com.calsavan.sugarwod.analytics

import com.calsavan.sugarwod.SugarWODApp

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

fun AnalyticsEvent.paramsForEvent(
    athleteId: String,
    sessionId: String
): Map<String, Any> {
    val params: MutableMap<String, Any> = mutableMapOf(
        "athlete_id" to athleteId,
        "session_id" to sessionId,
        "platform" to "android",
        "app_version" to SugarWODApp.getInstance().appVersionName
    )
    // LAUNCH and APP_OPEN fall to the empty else branch and carry only the four base keys.
    when (this) {
        AnalyticsEvent.GIVE_FIST_BUMP,
        AnalyticsEvent.ADD_COMMENT,
        AnalyticsEvent.VIEW_WHITEBOARD,
        AnalyticsEvent.VIEW_SCOREBOARD,
        AnalyticsEvent.VIEW_ATHLETE_PREP,
        AnalyticsEvent.VIEW_COACHES_PREP,
        AnalyticsEvent.VIEW_WORKOUT_RESULT,
        AnalyticsEvent.VIEW_MOVEMENT_VIDEO,
        AnalyticsEvent.VIEW_ATHLETE_PRS -> {
            // A missing affiliate yields an empty string, and is_coach is sent as the text true or
            // false rather than a boolean.
            params["affiliate_id"] = SugarWODApp.getInstance().currentAffiliate?.objectId ?: ""
            params["is_coach"] = (SugarWODApp.getInstance().currentAccess?.hasPermission_COACH() ?: false).toString()
        }
        else -> {}
    }
    return params
}
