/*
 * Holds one row view of a workout selection list and keeps references to its icon, title and
 * subtitle children once init is called.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.ProfileImageView;

public class WorkoutSelectionListItem extends LinearLayout {

    ProfileImageView mImageView;
    TextView mTitleTextView;
    TextView mSubtitleTextView;

    public WorkoutSelectionListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WorkoutSelectionListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkoutSelectionListItem(Context context) {
        super(context);
    }

    /**
     * Must be called after the row is inflated with its children. Until then all three fields are
     * null.
     */
    public void init() {
        mImageView = (ProfileImageView) findViewById(R.id.imageViewIcon);
        mTitleTextView = (TextView) findViewById(R.id.textViewTitle);
        mSubtitleTextView = (TextView) findViewById(R.id.textViewSubtitle);
    }

}
