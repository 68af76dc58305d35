/*
 * Row view for the add-workout list that exposes a single title text; init must be called after
 * inflation to look up the title TextView before setTitleText can set it.
 */
package com.calsavan.sugarwod.ui.logbook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;

public class AddWorkoutListItem extends LinearLayout {
    private TextView mTitleTextView;

    public AddWorkoutListItem(Context context) {
        super(context);
    }

    public AddWorkoutListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddWorkoutListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        mTitleTextView = findViewById(R.id.textViewTitle);
    }

    public void setTitleText(String text) {
        mTitleTextView.setText(text);
    }
}
