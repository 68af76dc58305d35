/*
 * Navigation drawer row built as a LinearLayout with an icon, a title and a subtitle view. init
 * looks up the child views by id; it must run after they are inflated and before setIcon or
 * setTitleText, which write straight to those views.
 */
package com.calsavan.sugarwod.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;

public class SugarNavigationDrawerListItem extends LinearLayout {

    ImageView mIconImageView;
    TextView mTitleTextView;
    TextView mSubtitleTextView;

    public SugarNavigationDrawerListItem(Context context) {
        super(context);
    }

    public SugarNavigationDrawerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SugarNavigationDrawerListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Separate from the constructors because the children can only be found after inflation has
     * added them.
     */
    public void init() {
        mIconImageView = (ImageView) findViewById(R.id.imageViewIcon);
        mTitleTextView = (TextView) findViewById(R.id.textViewSettingTitle);
        mSubtitleTextView = (TextView) findViewById(R.id.textViewSettingSubtitle);
    }

    public void setIcon(int iconID) {
        mIconImageView.setImageResource(iconID);
    }

    public void setTitleText(String titleText) {
        mTitleTextView.setText(titleText);
    }
}
