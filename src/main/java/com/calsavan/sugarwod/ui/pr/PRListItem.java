/*
 * Provides the list row used for a dated result, with a title, a detail line, a date block and a
 * PR badge. init binds the child views after the layout is inflated and must run before any
 * setter. Empty title or detail text hides its view, and setActive dims every part of the row.
 */
package com.calsavan.sugarwod.ui.pr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;

public class PRListItem extends LinearLayout {

    public static final int layoutId = R.layout.listitem_workout_pr;

    private View mDateView;
    private TextView mDateTop;
    private TextView mDateBottom;
    private TextView mTitleTextView;
    private TextView mDetailTextView;
    private ImageView prView;

    public PRListItem(Context context) {
        super(context);
    }

    public PRListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PRListItem(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Must be called once after inflation; every setter below uses these fields and would fail on
     * null otherwise.
     */
    public void init() {
        mDateView = findViewById(R.id.viewDate);
        mDateTop = findViewById(R.id.textViewDateTop);
        mDateBottom = findViewById(R.id.textViewDateBottom);
        mTitleTextView = findViewById(R.id.textViewName);
        mDetailTextView = findViewById(R.id.textViewResult);
        prView = findViewById(R.id.imageViewPR);
    }

    public void showDate() {
        mDateView.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String title) {
        mTitleTextView.setText(title);
        // Null or empty text hides the view entirely, so it takes no space in the row.
        mTitleTextView.setVisibility((title == null || title.length() == 0 ? GONE : VISIBLE));
    }

    public void setDetailText(String name) {
        mDetailTextView.setText(name);
        mDetailTextView.setVisibility((name == null || name.length() == 0 ? GONE : VISIBLE));
    }

    public void setDateTop(String dateTop) {
        mDateTop.setText(dateTop);
    }

    public void setDateBottom(String dateBottom) {
        mDateBottom.setText(dateBottom);
    }

    public void setIsPR(boolean isPR) {
        // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a PR stay
        // aligned.
        prView.setVisibility(isPR ? View.VISIBLE : View.INVISIBLE);
    }

    public void setActive(boolean isActive) {
        // Inactive rows, such as placeholders, are drawn at 75% opacity.
        float alpha = isActive ? 1f : .75f;
        mDateView.setAlpha(alpha);
        mTitleTextView.setAlpha(alpha);
        mDetailTextView.setAlpha(alpha);
        prView.setAlpha(alpha);
    }
}
