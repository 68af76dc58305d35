/*
 * Shows one whiteboard poll. Like the announcement row, it holds a background view plus title and
 * message labels filled from strings, and it adds a segmented answer group whose tint and checked
 * item the caller sets. The group itself is also handed out through its getter, so the caller can
 * work with it directly.
 */
package com.calsavan.sugarwod.ui.whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class WhiteboardPollListItem extends LinearLayout {

    private View mMessageView;
    private TextView mMessageTitleTextView;
    private TextView mMessageDescriptionTextView;

    private SegmentedGroup mChartSegmentedGroup;

    public WhiteboardPollListItem(Context context) {
        super(context);
    }

    public WhiteboardPollListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteboardPollListItem(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Call this before any setter, because the answer setters go through getPollSegmentRadioGroup,
     * which returns null until this runs.
     */
    public void init() {

        mMessageView = findViewById(R.id.viewMessage);

        mMessageTitleTextView = (TextView) findViewById(R.id.textViewMessageTitle);
        mMessageDescriptionTextView = (TextView) findViewById(R.id.textViewMessageDescription);

        mChartSegmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedChart);

    }

    /**
     * Null leaves the background unchanged. A string that Color.parseColor rejects throws
     * IllegalArgumentException, with no '#' retry.
     */
    public void setBackgroundColor(String color) {

        if(color != null) {
            mMessageView.setBackgroundColor(Color.parseColor(color));
        }
    }


    public void setTitleText(String text) {

        mMessageTitleTextView.setText(text);
        // Only null hides the title, so an empty string stays visible.
        mMessageTitleTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setTitleTextColor(String color) {

        if (color != null) {
            mMessageTitleTextView.setTextColor(Color.parseColor(color));
        }
    }

    public void setMessageText(String text) {

        mMessageDescriptionTextView.setText(text);
        mMessageDescriptionTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setMessageTextColor(String color) {

        if (color != null) {
            mMessageDescriptionTextView.setTextColor(Color.parseColor(color));
        }
    }



    public SegmentedGroup getPollSegmentRadioGroup() {
        return mChartSegmentedGroup;
    }

    /**
     * Null keeps the group's current tint. Otherwise the parsed color goes to the group's
     * setTintColor, and an unparsable string throws as in the other color setters.
     */
    public void setAnswersTintColor(String color) {
        if (color != null) {
            getPollSegmentRadioGroup().setTintColor(Color.parseColor(color));
        }
    }

    public void setAnswersChecked(int index) {

        // The argument goes to check unchanged and is not range-tested here, so it must already be
        // the value the group's check expects.
        getPollSegmentRadioGroup().check(index);
    }

}
