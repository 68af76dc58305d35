package com.calsavan.sugarwod.extensions

import android.view.View
import com.calsavan.sugarwod.ui.video.SugarVideoFocusManager
import com.calsavan.sugarwod.ui.video.YouTubeFullscreenHandler
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.lang.ref.WeakReference
import java.util.WeakHashMap

// State listener currently attached for each player view, so a new setup replaces the previous one.
// The listener refers to its view, so it is held weakly here; the player keeps it alive.
private val stateListeners = WeakHashMap<YouTubePlayerView, WeakReference<AbstractYouTubePlayerListener>>()

/**
 * Returns early when fullscreen or when tag already equals videoId; a null videoId on an untagged
 * view also returns here.
 */
fun YouTubePlayerView.setup(videoId: String?) {
    if (this.isFullScreen() || this.tag == videoId) {
        // If we're fullscreen, or if we're already configured with this videoId, we bail
        // early, so that we don't re-configure YouTubePlayerView.
        return
    }
    // Tag is set before the async callback, so a repeat call with the same videoId is skipped even
    // before the player is ready.
    this.tag = videoId
    this.apply {
        getYouTubePlayerWhenReady(object: YouTubePlayerCallback {
            override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                videoId?.let {
                    // cueVideo loads the video at 0 seconds without starting playback.
                    youTubePlayer.cueVideo(it, 0f)
                }
                stateListeners.remove(this@setup)?.get()?.let { youTubePlayer.removeListener(it) }
                youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
                    override fun onStateChange(
                        youTubePlayer: YouTubePlayer,
                        playerState: PlayerConstants.PlayerState
                    ) {
                        when (playerState) {
                            PlayerConstants.PlayerState.PLAYING, PlayerConstants.PlayerState.BUFFERING -> {
                                // Registers a callback that pauses this player before requesting
                                // focus, so the callback is in place when focus is taken.
                                SugarVideoFocusManager.addListener(this@setup) { youTubePlayer.pause() }
                                SugarVideoFocusManager.requestFocus(this@setup)
                            }
                            PlayerConstants.PlayerState.PAUSED, PlayerConstants.PlayerState.ENDED -> {
                                // Paused or ended players give up focus and drop their pause
                                // callback; other states leave both unchanged.
                                SugarVideoFocusManager.removeFocus(this@setup)
                                SugarVideoFocusManager.removeListener(this@setup)
                            }
                            else -> {
                                //no-op
                            }
                        }
                    }
                }.also { stateListeners[this@setup] = WeakReference(it) })
            }
        })
        this.playerUiController.setFullScreenButtonClickListener(YouTubeFullscreenHandler(
            this@setup
        ))
    }
}

// Reads the library's private legacy player view through reflection.
val YouTubePlayerView.legacyPlayerView: View
    get() {
        // Throws if the library renames this private field, and the cast throws if the field is
        // not a View.
        val field = YouTubePlayerView::class.java.getDeclaredField("legacyTubePlayerView")
        field.isAccessible = true
        return field.get(this) as View
    }
