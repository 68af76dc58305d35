// Stand-in for com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView (android-youtube-player 10.x, not served): a plain player view that keeps its state and calls its listeners.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements DefaultLifecycleObserver {
    // The view that holds the player; the app reads this field by reflection to keep its height.
    private final FrameLayout legacyTubePlayerView;
    private final TextView playButton;
    private final Player player = new Player();
    private View.OnClickListener fullScreenButtonClickListener;
    private boolean fullScreen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        legacyTubePlayerView = new FrameLayout(context);
        legacyTubePlayerView.setBackgroundColor(Color.BLACK);
        addView(legacyTubePlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A tap on the middle plays or pauses, the corner button goes to the app's full-screen listener.
        playButton = new TextView(context);
        playButton.setTextColor(Color.WHITE);
        playButton.setTextSize(32);
        playButton.setText("\u25B6");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.state == PlayerState.PLAYING || player.state == PlayerState.BUFFERING) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });
        legacyTubePlayerView.addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView fullScreenButton = new TextView(context);
        fullScreenButton.setTextColor(Color.WHITE);
        fullScreenButton.setTextSize(20);
        fullScreenButton.setText("\u26F6");
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenButtonClickListener != null) {
                    fullScreenButtonClickListener.onClick(v);
                }
            }
        });
        legacyTubePlayerView.addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /** The player is ready at once here, so the callback runs before this returns. */
    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        callback.onYouTubePlayer(player);
    }

    public PlayerUiController getPlayerUiController() {
        return new PlayerUiController() {
            @Override
            public PlayerUiController setFullScreenButtonClickListener(View.OnClickListener listener) {
                fullScreenButtonClickListener = listener;
                return this;
            }
        };
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Only sets the flag and stretches legacyTubePlayerView to MATCH_PARENT. The app's full-screen
     * handling has to do the rest.
     */
    public void enterFullScreen() {
        if (fullScreen) {
            return;
        }
        fullScreen = true;
        ViewGroup.LayoutParams params = legacyTubePlayerView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        legacyTubePlayerView.setLayoutParams(params);
    }

    /**
     * Only clears the flag. The MATCH_PARENT size set by enterFullScreen stays in place, whereas
     * the library's exitFullScreen puts the player back to its earlier size.
     */
    public void exitFullScreen() {
        fullScreen = false;
    }

    /** Like the library, the player stops playing when its screen stops. */
    @Override
    public void onStop(LifecycleOwner owner) {
        player.pause();
    }

    private class Player implements YouTubePlayer {
        private final List<YouTubePlayerListener> listeners = new ArrayList<>();
        private PlayerState state = PlayerState.UNSTARTED;
        private String videoId;
        private float second;

        @Override
        public void cueVideo(String videoId, float startSeconds) {
            // No video is fetched, unlike the library. The id is only kept so that play() can act,
            // and the start second is reported through seekTo before the state becomes VIDEO_CUED.
            this.videoId = videoId;
            seekTo(startSeconds);
            setState(PlayerState.VIDEO_CUED);
        }

        @Override
        public void play() {
            // Unlike the library, no video plays and the second never advances. Listeners get
            // onCurrentSecond only from seekTo, and play() does nothing until cueVideo has given
            // an id.
            if (videoId != null) {
                setState(PlayerState.PLAYING);
            }
        }

        @Override
        public void pause() {
            if (state == PlayerState.PLAYING || state == PlayerState.BUFFERING) {
                setState(PlayerState.PAUSED);
            }
        }

        @Override
        public void seekTo(float time) {
            second = time;
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onCurrentSecond(this, second);
            }
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return listeners.add(listener);
        }

        @Override
        public boolean removeListener(YouTubePlayerListener listener) {
            return listeners.remove(listener);
        }

        private void setState(PlayerState newState) {
            state = newState;
            playButton.setText(newState == PlayerState.PLAYING ? "\u275A\u275A" : "\u25B6");
            // A listener may remove itself while it is called.
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onStateChange(this, newState);
            }
        }
    }
}
