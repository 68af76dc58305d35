/*
 * A list header row that shows a title, a divider line, or hides its header container. init must
 * run after inflation to find the container, title and divider views that the setters use.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;

public class SugarListViewSectionHeader extends LinearLayout {

    private TextView mTitleTextView;
    private View mDividerView;
    private Context mContext;
    private LinearLayout mHeaderView;

    public SugarListViewSectionHeader(Context context) {
        super(context);
        mContext = context;
    }

    public SugarListViewSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SugarListViewSectionHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        mHeaderView = (LinearLayout) findViewById(R.id.viewHeader);
        mTitleTextView = (TextView) findViewById(R.id.textViewTitle);
        mDividerView = findViewById(R.id.viewDivider);
    }

    public void setTitle(String title) {
        mTitleTextView.setVisibility(VISIBLE);

        // The null check lets titles work with a layout that has no viewDivider view.
        if(mDividerView !=null) mDividerView.setVisibility(GONE);

        mTitleTextView.setText(title);
    }

    public void setTitleTextColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    public void showDivider() {
        mTitleTextView.setVisibility(GONE);
        mDividerView.setVisibility(VISIBLE);
    }

    public void noHeader() {
     // Hides the inner header container rather than this view, so the row still takes up its list
     // position.
     mHeaderView.setVisibility(GONE);
    }
}
