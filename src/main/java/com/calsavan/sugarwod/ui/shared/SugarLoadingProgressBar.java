// App class missing from the first commit, written from its callers: the loading spinner of the scoreboard.
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.ContentLoadingProgressBar;

/**
 * A ContentLoadingProgressBar: show() and hide() keep a short load from flashing the spinner.
 */
public class SugarLoadingProgressBar extends ContentLoadingProgressBar {

    public SugarLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
