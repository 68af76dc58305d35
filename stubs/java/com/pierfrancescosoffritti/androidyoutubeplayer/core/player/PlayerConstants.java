// Stand-in for com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants (android-youtube-player 10.x, not served): player states.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {
    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }
}
