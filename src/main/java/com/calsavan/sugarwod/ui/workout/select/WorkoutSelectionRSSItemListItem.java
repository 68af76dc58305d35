/*
 * Holds one RSS item row and keeps references to its title and subtitle text views once init is
 * called.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;

public class WorkoutSelectionRSSItemListItem extends LinearLayout {

    TextView mTitleTextView;
    TextView mSubtitleTextView;

    public WorkoutSelectionRSSItemListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WorkoutSelectionRSSItemListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkoutSelectionRSSItemListItem(Context context) {
        super(context);
    }

    /**
     * Call after inflating the row; the adapter calls it once for each newly inflated view, before
     * it sets any text.
     */
    public void init() {
        mTitleTextView = (TextView) findViewById(R.id.textViewTitle);
        mSubtitleTextView = (TextView) findViewById(R.id.textViewSubtitle);
    }
}
