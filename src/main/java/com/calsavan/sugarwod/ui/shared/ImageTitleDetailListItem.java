/*
 * A list row with an image, a title and a detail line, each shown only when it has something to
 * show. The class never calls init itself: a subclass or caller must call it once the row's
 * children exist, because every setter uses the views init looks up. setActive signals state by
 * fading all three views.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;

public class ImageTitleDetailListItem extends LinearLayout
{

    protected ImageView mImageView;
    protected TextView mTitleTextView;
    protected TextView mDetailTextView;

    private Context mContext;

    public ImageTitleDetailListItem(Context context) {
        super(context);

        mContext = context;
    }

    public ImageTitleDetailListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public ImageTitleDetailListItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        mContext = context;
    }

    /**
     * The ids are looked up among this view's descendants; an id that is not found leaves its
     * field null.
     */
    public void init()
    {
        mImageView = (ImageView) findViewById(R.id.videoImageView);
        mTitleTextView = (TextView) findViewById(R.id.textViewTitle);
        mDetailTextView = (TextView) findViewById(R.id.textViewDetail);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        mImageView.setVisibility(VISIBLE);
    }

    public void setImageURL(String imageURL)
    {
        setImageURL(imageURL, null);
    }

    public void setImageURL(String imageURL, Integer placeholderResId)
    {
        // A null or empty URL hides the image with GONE, so it takes no space. Otherwise Glide
        // loads it center-cropped, showing the placeholder while loading when one is given.
        if (imageURL != null && imageURL.length() > 0)
        {
            if (placeholderResId != null)
            {
                Glide.with(mContext).load(imageURL).placeholder(placeholderResId).centerCrop().into(mImageView);
            } else
            {
                Glide.with(mContext).load(imageURL).centerCrop().into(mImageView);
            }
            mImageView.setVisibility(VISIBLE);
        } else {
            mImageView.setVisibility(GONE);
        }
    }

    public void setTitleText(String titleText)
    {
        mTitleTextView.setText(titleText);
        mTitleTextView.setVisibility((titleText != null && titleText.length() > 0) ? VISIBLE : GONE);
    }

    /**
     * Same rule as the title: null or empty text hides the detail line.
     */
    public void setDetailText(String titleText)
    {
        mDetailTextView.setText(titleText);
        mDetailTextView.setVisibility((titleText != null && titleText.length() > 0) ? VISIBLE : GONE);
    }

    public void setActive(boolean active)
    {
        // Inactive rows are drawn at 75% opacity.
        final float alpha = (active) ? 1.0f : .75f;

        mImageView.setAlpha(alpha);
        mTitleTextView.setAlpha(alpha);
        mDetailTextView.setAlpha(alpha);
    }

}
