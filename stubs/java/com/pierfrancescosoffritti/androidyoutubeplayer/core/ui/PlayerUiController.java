// Stand-in for com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController (android-youtube-player 10.x, not served): the full-screen button.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

import android.view.View;

public interface PlayerUiController {
    PlayerUiController setFullScreenButtonClickListener(View.OnClickListener listener);
}
