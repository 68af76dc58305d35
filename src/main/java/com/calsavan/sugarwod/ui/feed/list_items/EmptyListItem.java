/*
 * A linear-layout row shown when a feed list has nothing to display, with an icon, a title and a
 * body text. Its child views are looked up once by init, after which setImage, setTitle and
 * setBody write straight into them.
 */
package com.calsavan.sugarwod.ui.feed.list_items;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.mikepenz.iconics.IconicsDrawable;

public class EmptyListItem extends LinearLayout {

    private ImageView mImageView;
    private TextView mTitleTextView;
    private TextView mBodyTextView;

    public EmptyListItem(Context context) {
        super(context);
    }

    public EmptyListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after the layout's children are inflated and before any setter; until then the
     * three view fields are null and each setter would throw a NullPointerException.
     */
    public void init() {
        mImageView = (ImageView) findViewById(R.id.imageViewIcon);
        mTitleTextView = (TextView) findViewById(R.id.textViewMessageTitle);
        mBodyTextView = (TextView) findViewById(R.id.textViewMessageDescription);
    }

    public void setImage(IconicsDrawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setBody(String body) {
        mBodyTextView.setText(body);
    }
}
