/*
 * Reports app events and content views to Firebase Analytics, and also sends app events to a Parse
 * cloud function, but only in the production app; elsewhere it just writes them to the debug log.
 * One process-wide instance is built lazily from a context, and later callers may fetch it without
 * one. Event reporting needs a current athlete, affiliate and access, or the event is silently
 * dropped.
 */
package com.calsavan.sugarwod.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.extensions.toBundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.parse.ParseCloud
import com.parse.ParseSession

class SugarWODAnalytics private constructor(context: Context) : AnalyticsReporting {

    private val _firebaseAnalytics: FirebaseAnalytics

    init {
        _firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun updateUserId(userId: String) {
        _firebaseAnalytics.setUserId(userId)
    }

    override fun trackEvent(event: AnalyticsEvent) {
        if (SugarWODApp.getInstance().isProductionApp) {
            logFirebaseEvent(event)
            logEventLegacy(event)
        } else {
            Log.d(TAG, "Track Event: ${event.tagForEvent()}")
        }
    }

    override fun trackContentView(contentEvent: AnalyticsContentViewEvent) {
        if (SugarWODApp.getInstance().isProductionApp) {
            val bundle = Bundle().apply {
                putString("content_type", contentEvent.contentView.tagForContentView())
                putString("content_id", contentEvent.contentId)
                contentEvent.contentName?.let {
                    putString("content_name", it)
                }
            }
            // Content views go out as the view_item event, with content_name left out when absent.
            _firebaseAnalytics.logEvent("view_item", bundle)
        } else {
            Log.d(TAG, "Track Content: $contentEvent")
        }
    }

    private fun logFirebaseEvent(event: AnalyticsEvent) {
        val athlete = SugarWODApp.getInstance().currentAthlete
        athlete?.let {
            SugarWODApp.getInstance().currentAffiliate?.let {
                // Because let is inline, this return exits logFirebaseEvent itself, so no event is
                // sent without access.
                if (!SugarWODApp.getInstance().hasCurrentAccess()) return
                // The session is fetched asynchronously, so the Firebase event is logged later in
                // the callback; a missing session sends an empty session_id.
                ParseSession.getCurrentSessionInBackground { session, e ->
                    val bundle = event.paramsForEvent(
                        athleteId = athlete.objectId,
                        sessionId = session?.objectId ?: ""
                    ).toBundle()
                    _firebaseAnalytics.logEvent(event.tagForEvent(), bundle)
                }
            }
        }
    }

    private fun logEventLegacy(event: AnalyticsEvent) {
        val athlete = SugarWODApp.getInstance().currentAthlete
        athlete?.let {
            SugarWODApp.getInstance().currentAffiliate?.let {
                if (!SugarWODApp.getInstance().hasCurrentAccess()) return
                // Unlike the Firebase params, these use camelCase keys and send isCoach as a
                // boolean.
                val params = mapOf<String, Any>(
                    "athleteId" to athlete.objectId,
                    "affiliateId" to it.objectId,
                    "isCoach" to (SugarWODApp.getInstance().currentAccess?.hasPermission_COACH() ?: false),
                    "platform" to "android",
                    "version" to SugarWODApp.getInstance().appVersionName,
                    "eventId" to event.tagForEvent())
                ParseCloud.callFunctionInBackground<Any>("trackEvent", params)
            }
        }
    }

    companion object {
        private val TAG = SugarWODAnalytics::class.java.simpleName

        @Volatile
        private var INSTANCE: SugarWODAnalytics? = null

        @JvmStatic
        fun getInstance() = INSTANCE

        @JvmStatic
        fun getInstance(context: Context): SugarWODAnalytics =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: build(context).also { INSTANCE = it }
            }

        private fun build(context: Context) = SugarWODAnalytics(context)
    }
}
