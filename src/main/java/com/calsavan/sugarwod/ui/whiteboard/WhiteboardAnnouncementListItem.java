/*
 * Shows one whiteboard announcement. init looks up a background view plus title and message
 * labels, and the setters then fill them from strings, parse color strings with Color.parseColor
 * and hide a label whose text is null.
 */
package com.calsavan.sugarwod.ui.whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;

public class WhiteboardAnnouncementListItem extends LinearLayout {

    private View mMessageView;
    private TextView mMessageTitleTextView;
    private TextView mMessageDescriptionTextView;

    public WhiteboardAnnouncementListItem(Context context) {
        super(context);
    }

    public WhiteboardAnnouncementListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteboardAnnouncementListItem(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Call this before any setter, since each setter uses the views found here.
     */
    public void init() {

        mMessageView = findViewById(R.id.viewMessage);

        mMessageTitleTextView = (TextView) findViewById(R.id.textViewMessageTitle);
        mMessageDescriptionTextView = (TextView) findViewById(R.id.textViewMessageDescription);
    }

    /**
     * A null color leaves the current background. Any other string must be in a format
     * Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException. Unlike
     * SugarColorManager, there is no retry with a '#' prefix.
     */
    public void setBackgroundColor(String color) {

        if(color != null) {
            mMessageView.setBackgroundColor(Color.parseColor(color));
        }
    }


    public void setTitleText(String text) {

        mMessageTitleTextView.setText(text);
        // Only null hides the title, so an empty string keeps it visible with no text.
        mMessageTitleTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setTitleTextColor(String color) {

        if (color != null) {
            mMessageTitleTextView.setTextColor(Color.parseColor(color));
        }
    }

    public void setMessageText(String text) {

        mMessageDescriptionTextView.setText(text);
        // The same rule holds here: only null hides the message.
        mMessageDescriptionTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setMessageTextColor(String color) {

        if (color != null) {
            mMessageDescriptionTextView.setTextColor(Color.parseColor(color));
        }
    }


}
