// Stand-in for com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents (JW Player SDK, not served): the play, pause and seek listeners.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;

public interface VideoPlayerEvents {
    interface OnPlayListener {
        void onPlay(PlayEvent event);
    }

    interface OnPauseListener {
        void onPause(PauseEvent event);
    }

    interface OnSeekListener {
        void onSeek(SeekEvent event);
    }
}
