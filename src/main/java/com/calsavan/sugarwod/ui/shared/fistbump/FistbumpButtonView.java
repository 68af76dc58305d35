// App class missing from the first commit, written from its callers: the fistbump button of a comment.
package com.calsavan.sugarwod.ui.shared.fistbump;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.calsavan.sugarwod.R;

/**
 * Fistbump icon with the count beside it. A fistbump given by the current athlete shows the pink
 * icon and accent color; otherwise black. An athlete fistbumps once: a tap on an unbumped button
 * marks it and counts one more before the click listener runs, and a tap on a bumped one does
 * nothing.
 */
public class FistbumpButtonView extends AppCompatTextView {

    private boolean mFistbumped = false;
    private int mFistbumpCount = 0;

    public FistbumpButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFistbumped(false);
    }

    public void setFistbumped(boolean fistbumped) {
        mFistbumped = fistbumped;
        setCompoundDrawablesWithIntrinsicBounds(fistbumped ? R.drawable.fb_pink_12_3x : R.drawable.fb_black_12_3x, 0, 0, 0);
        setTextColor(ContextCompat.getColor(getContext(), fistbumped ? R.color.sugar_accent : R.color.black_secondary));
    }

    /**
     * A count of 0 shows the icon alone.
     */
    public void setFistbumpCount(int count) {
        mFistbumpCount = count;
        setText(count > 0 ? Integer.toString(count) : null);
    }

    @Override
    public boolean performClick() {
        if (mFistbumped) {
            return false;
        }
        setFistbumped(true);
        setFistbumpCount(mFistbumpCount + 1);
        return super.performClick();
    }
}
