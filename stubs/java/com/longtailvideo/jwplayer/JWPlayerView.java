// Stand-in for com.longtailvideo.jwplayer.JWPlayerView (JW Player SDK, not served): a plain player view that keeps its state and calls its listeners.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * No video is loaded or shown: playing only flips the button text and calls the play listeners,
 * where the JW Player view plays the configured file.
 */
public class JWPlayerView extends FrameLayout {
    private final List<VideoPlayerEvents.OnPlayListener> mPlayListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnPauseListener> mPauseListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnSeekListener> mSeekListeners = new ArrayList<>();
    private final TextView mPlayButton;
    private PlayerConfig mConfig = new PlayerConfig.Builder().build();
    private FullscreenHandler mFullscreenHandler;
    private boolean mPlaying;
    private boolean mFullscreen;

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // A tap on the middle plays or pauses, the corner button switches full screen.
        mPlayButton = new TextView(context);
        mPlayButton.setTextColor(Color.WHITE);
        mPlayButton.setTextSize(32);
        mPlayButton.setText("\u25B6");
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlaying) {
                    pause();
                } else {
                    play();
                }
            }
        });
        addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView fullscreenButton = new TextView(context);
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setTextSize(20);
        fullscreenButton.setText("\u26F6");
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullscreen(!mFullscreen, true);
            }
        });
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setup(PlayerConfig config) {
        mPlaying = false;
        mPlayButton.setText("\u25B6");
        mConfig = config;
    }

    public PlayerConfig getConfig() {
        return mConfig;
    }

    public void setFullscreenHandler(FullscreenHandler handler) {
        mFullscreenHandler = handler;
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        mPlayListeners.add(listener);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        mPauseListeners.add(listener);
    }

    /** Kept; this stand-in has no seek bar, so it never calls them. */
    public void addOnSeekListener(VideoPlayerEvents.OnSeekListener listener) {
        mSeekListeners.add(listener);
    }

    /**
     * Private here, so playback starts only from a tap on the button, whereas the JW Player view
     * has a public play().
     */
    private void play() {
        if (mConfig.getFile() == null || mPlaying) {
            return;
        }
        mPlaying = true;
        mPlayButton.setText("\u275A\u275A");
        for (VideoPlayerEvents.OnPlayListener listener : new ArrayList<>(mPlayListeners)) {
            listener.onPlay(new PlayEvent());
        }
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPlaying = false;
        mPlayButton.setText("\u25B6");
        for (VideoPlayerEvents.OnPauseListener listener : new ArrayList<>(mPauseListeners)) {
            listener.onPause(new PauseEvent());
        }
    }

    /**
     * allowRotation is ignored here; the JW Player SDK uses it to decide whether the screen may
     * rotate with the full-screen change.
     */
    public void setFullscreen(boolean fullscreen, boolean allowRotation) {
        if (fullscreen == mFullscreen) {
            return;
        }
        mFullscreen = fullscreen;
        if (mFullscreenHandler != null) {
            if (fullscreen) {
                mFullscreenHandler.onFullscreenRequested();
            } else {
                mFullscreenHandler.onFullscreenExitRequested();
            }
        }
    }

    // The stand-in draws no video, so it has no surface to drop or make again.
    public void destroySurface() {
    }

    public void initializeSurface() {
    }

    public void onStart() {
    }

    public void onResume() {
        if (mFullscreenHandler != null) {
            mFullscreenHandler.onResume();
        }
    }

    public void onPause() {
        pause();
        if (mFullscreenHandler != null) {
            mFullscreenHandler.onPause();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        pause();
        if (mFullscreenHandler != null) {
            mFullscreenHandler.onDestroy();
        }
    }
}
