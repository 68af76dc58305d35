/*
 * Makes a JW Player view take part in shared video focus. Starting playback registers this view's
 * pause as its focus listener and then claims focus, which pauses every other registered video.
 * Pausing, seeking or destruction give up that listener. Host lifecycle events reach the player
 * through DefaultLifecycleObserver. Fullscreen requests go to a private handler that moves the
 * view through SugarFullscreenVideoHandler and rebuilds the video surface around each move.
 */
package com.calsavan.sugarwod.ui.video

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.configuration.PlayerConfig
import com.longtailvideo.jwplayer.events.PauseEvent
import com.longtailvideo.jwplayer.events.PlayEvent
import com.longtailvideo.jwplayer.events.SeekEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler

// Forwards lifecycle events to the player and pauses it when another video takes focus

class SugarJWPlayerView(context: Context, attributeSet: AttributeSet) : JWPlayerView(context, attributeSet), DefaultLifecycleObserver {

    init {
        setFullscreenHandler(JWFullscreenHandler(this))
        addOnPlayListener(object : VideoPlayerEvents.OnPlayListener {
            override fun onPlay(event: PlayEvent?) {
                // The listener is added before focus is requested, and requestFocus skips only the
                // current tag, so this view's own claim does not pause it.
                SugarVideoFocusManager.addListener(this@SugarJWPlayerView, ::pause)
                SugarVideoFocusManager.requestFocus(this@SugarJWPlayerView)
            }
        })
        addOnPauseListener(object : VideoPlayerEvents.OnPauseListener {
            override fun onPause(event: PauseEvent?) {
                // Focus is dropped while the listener is still registered, so removeFocus invokes
                // this view's pause listener once more before it is removed.
                SugarVideoFocusManager.removeFocus(this@SugarJWPlayerView)
                SugarVideoFocusManager.removeListener(this@SugarJWPlayerView)
            }
        })
        addOnSeekListener(object : VideoPlayerEvents.OnSeekListener {
            override fun onSeek(event: SeekEvent?) {
                // Seeking drops the pause listener but keeps focus; the next play event registers
                // it again.
                SugarVideoFocusManager.removeListener(this@SugarJWPlayerView)
            }
        })
    }

    /**
     * Each owner callback forwards to the player's own no-argument lifecycle method.
     */
    override fun onStart(owner: LifecycleOwner) = onStart()
    override fun onResume(owner: LifecycleOwner) = onResume()
    override fun onPause(owner: LifecycleOwner) = onPause()
    override fun onStop(owner: LifecycleOwner) = onStop()
    override fun onDestroy(owner: LifecycleOwner) {
        // Releasing focus and listener first means no later focus request calls pause on a
        // destroyed player.
        SugarVideoFocusManager.removeFocus(this)
        SugarVideoFocusManager.removeListener(this)
        onDestroy()
    }

    fun setup(file: String?, thumbnailUrl: String?) {
        if (file != config.file) {
            // Only set the player up again when the file changes
            setup(PlayerConfig.Builder()
                .file(file)
                .image(thumbnailUrl)
                .build()
            )
        }
    }

    private class JWFullscreenHandler(private val mPlayerView: SugarJWPlayerView) :
        SugarFullscreenVideoHandler(mPlayerView), FullscreenHandler {

        override fun onBackPressed() {
            // A back press asks the player to leave fullscreen instead of calling exitFullscreen
            // directly.
            mPlayerView.setFullscreen(false, false)
        }

        override fun onFullscreenRequested() {
            // recreate the video surface around the move into fullscreen
            mPlayerView.destroySurface()
            enterFullscreen()
            mPlayerView.initializeSurface()
        }

        override fun onFullscreenExitRequested() {
            // recreate the video surface around the move out of fullscreen
            mPlayerView.destroySurface()
            exitFullscreen()
            mPlayerView.initializeSurface()
        }

        /**
         * SugarFullscreenVideoHandler handles layout and system bars, so these FullscreenHandler
         * callbacks do nothing.
         */
        override fun setUseFullscreenLayoutFlags(p0: Boolean) {
        }

        override fun updateLayoutParams(p0: ViewGroup.LayoutParams?) {
        }

        override fun onResume() {}
        override fun onPause() {}
        override fun onDestroy() {}
        override fun onAllowRotationChanged(p0: Boolean) {
        }
    }
}
