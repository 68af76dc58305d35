/*
 * Adds focus-aware fullscreen toggling to a YouTube player view. A click or back press switches
 * the library's fullscreen state together with the SugarFullscreenVideoHandler move, restores the
 * inline height on exit and resumes playback if the video was playing. A tracker, attached once
 * the player is ready, supplies the state and position used for these decisions and for seeking
 * back after the activity resumes.
 */
package com.calsavan.sugarwod.ui.video

import android.app.Activity
import android.view.View
import com.calsavan.sugarwod.extensions.legacyPlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YouTubeFullscreenHandler(private val youTubePlayerView: YouTubePlayerView) : SugarFullscreenVideoHandler(youTubePlayerView), View.OnClickListener {

    private val youTubePlayerTracker = YouTubePlayerTracker()
    private lateinit var youTubePlayer: YouTubePlayer
    private var inlinePlayerHeight = 0

    init {
        youTubePlayerView.getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
            override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                youTubePlayer.addListener(youTubePlayerTracker)
                this@YouTubeFullscreenHandler.youTubePlayer = youTubePlayer
            }
        })
    }

    override fun onClick(v: View?) {
        // This is read before the toggle so that a video that was playing is told to play again
        // afterwards.
        val isPlaying = youTubePlayerTracker.state == PlayerConstants.PlayerState.PLAYING

        if (!youTubePlayerView.isFullScreen) {
            // The inline height is saved here and written back after exit.
            inlinePlayerHeight = youTubePlayerView.legacyPlayerView.height
            youTubePlayerView.enterFullScreen()
            enterFullscreen()
        } else {
            youTubePlayerView.exitFullScreen()
            exitFullscreen()
            youTubePlayerView.legacyPlayerView.layoutParams.height = inlinePlayerHeight
        }

        if (isPlaying) {
            youTubePlayer.play()
        }
    }

    override fun onBackPressed() {
        // A back press reuses the click toggle with no view; the base class installs this listener
        // only while its fullscreen mode is on.
        onClick(null)
    }

    /**
     * Seeks back to the current position once the player starts playing again
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        // Resume callbacks are registered only while fullscreen. For example, resuming at 42.5
        // seconds makes the first later PLAYING state seek to 42.5, after which the one-shot
        // listener removes itself.
        val currentSecond = youTubePlayerTracker.currentSecond
        youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
                if (state == PlayerState.PLAYING) {
                    youTubePlayer.seekTo(currentSecond)
                    youTubePlayer.removeListener(this)
                }
            }
        })
    }
}
