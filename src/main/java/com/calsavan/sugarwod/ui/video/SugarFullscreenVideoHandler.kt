package com.calsavan.sugarwod.ui.video

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.calsavan.sugarwod.ui.SugarActivity

/**
 * Used to add fullscreen support and optimize same-screen player management.
 *
 * Without using this class when you exit fullscreen mode your player will not be attached to a parent view
 * and therefore reduce the lifecycle controls for it and negate things like landscape support
 *
 * To ensure the video player stays attached to the bottom of the activity, and any other views,
 * use a [ConstraintLayout] for your [FrameLayout] that will hold the player
 */
abstract class SugarFullscreenVideoHandler(private val playerView: View) : Application.ActivityLifecycleCallbacks {

    private var fullscreen: Boolean = false

    private var playerContainer: ViewGroup? = null
    /**
     * The player's context must be an Activity or this cast throws, so the handler can only be
     * built around a view inflated in an Activity.
     */
    private val activity: Activity = playerView.context as Activity
    private val decorView: View = activity.window.decorView
    private val activityRootView: ViewGroup = activity.findViewById(android.R.id.content)
    private val playerConstraintSet = ConstraintSet()

    protected abstract fun onBackPressed()

    protected fun toggleFullscreen() {
        if (fullscreen) exitFullscreen() else enterFullscreen()
    }

    protected fun enterFullscreen() {
        fullscreen = true
        SugarVideoFocusManager.requestFocus(playerView)
        // The callbacks fire for every activity in the application, not only this one. They stay
        // registered only while fullscreen and are removed in exitFullscreen.
        activity.application.registerActivityLifecycleCallbacks(this)
        (activity as? SugarActivity)?.setBackPressedListener {
            onBackPressed()
        }
        hideSystemUI()

        // The original parent is kept so exitFullscreen can put the player back. A detached player
        // has no parent, and this cast then throws.
        playerContainer = playerView.parent as ViewGroup
        (playerContainer as? ConstraintLayout)?.also {
            // The constraints are copied before the player leaves its parent, because the player
            // is re-added later without layout params and needs them applied again.
            playerConstraintSet.clone(it)
        }
        playerContainer?.removeView(playerView)
        // Adding the player to the content root is deferred to a later message after the removal.
        // The orientation is unlocked only once the player is in the root.
        activityRootView.post {
            activityRootView.addView(playerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
    }

    protected fun exitFullscreen() {
        fullscreen = false
        activity.application.unregisterActivityLifecycleCallbacks(this)
        showSystemUI()
        activityRootView.removeView(playerView)
        // The player goes back to its saved parent with that parent's default params. The cloned
        // constraint set then restores its position.
        playerContainer?.post {
            playerContainer?.addView(playerView)
            (playerContainer as? ConstraintLayout)?.also {
                playerConstraintSet.applyTo(it)
            }
        }
        // On exit the orientation is always set to portrait, whatever it was before fullscreen.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (activity as? SugarActivity)?.setBackPressedListener(null)
    }

    /**
     * Bars the system shows again while fullscreen, for example after returning to an activity,
     * are hidden again.
     */
    override fun onActivityResumed(activity: Activity) = hideSystemUI()

    private fun hideSystemUI() {
        decorView.systemUiVisibility = (
            // System bars revealed by a swipe hide again on their own.
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Hide navigation bar.
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Hide the status bar.
                or View.SYSTEM_UI_FLAG_FULLSCREEN
            )
    }

    private fun showSystemUI() {
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === this.activity) activity.application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }
}
