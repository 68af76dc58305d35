/*
 * Keeps whiteboard view choices in Android SharedPreferences, one file per athlete and one key per
 * gym, behind a single cached instance. Callers get the instance through getInstance with an
 * athlete id, which opens the preferences file for that athlete. The no-argument getInstance
 * returns whichever instance was built last. Reads and writes of the whiteboard view are both
 * capped by a default taken from the app's current access, so a stored choice never yields more
 * than that access allows.
 */
package com.calsavan.sugarwod.userprefs

import android.content.Context
import android.content.SharedPreferences

import com.calsavan.sugarwod.SugarWODApp
import com.calsavan.sugarwod.model.AthleteAccess.AthleteAccessPermission
import com.calsavan.sugarwod.model.ScheduledWorkout.ViewPermission

class SugarUserPreferences private constructor(context: Context, val athleteId: String) {
    companion object {
        private const val SHARED_PREFERENCES_BASE = "sugarwod_"
        private const val WHITEBOARD_PERMISSION_VIEW_BASE = "whiteboard_permission_view_"

        /**
         * Volatile so a thread reading the cache outside the synchronized block sees an instance
         * that another thread assigned.
         */
        @Volatile
        private var cachedPreferences: SugarUserPreferences? = null

        // Rebuilds the cached instance whenever a different athlete is requested
        fun getInstance(context: Context, athleteId: String): SugarUserPreferences? {
            return if (cachedPreferences?.athleteId != athleteId) {
                build(context, athleteId).also {
                    cachedPreferences = it
                }
            } else {
                // Reaching this branch means the cache held an instance for this athlete, so the
                // elvis normally returns it; the locked re-check builds only if the field reads
                // null on the second look.
                cachedPreferences?: synchronized(this) {
                    cachedPreferences?: build(context, athleteId).also {
                        cachedPreferences = it
                    }
                }
            }
        }

        /**
         * Returns null until the two-argument overload has run once.
         */
        fun getInstance(): SugarUserPreferences? {
            return cachedPreferences
        }

        private fun build(context: Context, athleteId: String): SugarUserPreferences {
            return SugarUserPreferences(context, athleteId)
        }
    }

    /**
     * Athlete "a1" reads and writes the file "sugarwod_a1", so switching athletes never mixes
     * stored views.
     */
    private val _settings: SharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_BASE + athleteId,
            Context.MODE_PRIVATE)

    /**
     * Recomputed on every access: programming permission gives PROGRAMMER, otherwise the coach
     * check gives COACH, and anything else gives ATHLETE. A missing current access also gives
     * ATHLETE.
     */
    private val defaultWhiteboardPermissionView: ViewPermission get() = SugarWODApp.getInstance().currentAccess?.let {
        when {
            it.hasPermission(AthleteAccessPermission.CAN_PROGRAM_WORKOUTS) -> ViewPermission.PROGRAMMER
            it.hasPermission_COACH() -> ViewPermission.COACH
            else -> ViewPermission.ATHLETE
        }
    }?: ViewPermission.ATHLETE

    /**
     * A request above the current default is dropped without notice, leaving any earlier stored
     * value in place.
     */
    fun setWhiteboardPermissionView(permissionView: ViewPermission, gymId: String) {
        if (!permissionView.isGreaterThan(defaultWhiteboardPermissionView)) {
            setSharedPreferenceInt(WHITEBOARD_PERMISSION_VIEW_BASE + gymId, permissionView.value)
        }
    }

    // A saved view is never allowed to exceed the athlete's current default permission
    fun getWhiteboardPermissionView(gymId: String): ViewPermission {
        val default = defaultWhiteboardPermissionView
        // With nothing stored for the gym, the lookup yields the default's own value. A stored
        // value that now compares greater, because access has shrunk, is replaced by the default
        // without rewriting storage.
        return ViewPermission.fromInteger(getSharedPreferenceInt(WHITEBOARD_PERMISSION_VIEW_BASE + gymId, default.value)).let {
            if (!it.isGreaterThan(default))
                it
            else
                default
        }
    }

    private fun setSharedPreferenceInt(key: String, value: Int) {
        with(_settings.edit()) {
            putInt(key, value)
            // apply writes to disk in the background, but the in-memory preferences see the value
            // at once, so an immediate get returns it.
            apply()
        }
    }

    private fun getSharedPreferenceInt(key: String, defaultValue: Int): Int {
        return _settings.getInt(key, defaultValue)
    }
}
