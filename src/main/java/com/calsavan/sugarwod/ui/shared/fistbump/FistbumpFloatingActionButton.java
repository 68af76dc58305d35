// App class missing from the first commit, written from its callers: the fistbump button of a workout result.
package com.calsavan.sugarwod.ui.shared.fistbump;

import android.content.Context;
import android.util.AttributeSet;

import com.calsavan.sugarwod.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating action button whose icon shows whether the current athlete has fistbumped: pink when
 * given, black otherwise.
 */
public class FistbumpFloatingActionButton extends FloatingActionButton {

    public FistbumpFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFistbumped(false);
    }

    public void setFistbumped(boolean fistbumped) {
        setImageResource(fistbumped ? R.drawable.fb_pink_12_3x : R.drawable.fb_black_12_3x);
    }
}
