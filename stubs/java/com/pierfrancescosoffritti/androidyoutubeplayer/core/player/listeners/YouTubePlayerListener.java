// Stand-in for com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener (android-youtube-player 10.x, not served).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

/**
 * Only two callbacks; the library's adds onReady and onError.
 */
public interface YouTubePlayerListener {
    void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state);

    void onCurrentSecond(YouTubePlayer youTubePlayer, float second);
}
