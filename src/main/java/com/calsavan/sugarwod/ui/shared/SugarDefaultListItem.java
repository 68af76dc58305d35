/*
 * A list row that shows a title and, when a file is given, an image loaded from that file's URL.
 * init must be called once after inflation, because it looks up the child views that the getters
 * and setImageFile use.
 */
package com.calsavan.sugarwod.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.parse.ParseFile;

/**
 * Simple list item with a title and an optional image
 */

public class SugarDefaultListItem extends LinearLayout {
    
    private ImageView mImageView;
    private TextView mTitleTextView;
    
    public SugarDefaultListItem(Context context) {
        super(context);
    }

    public SugarDefaultListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SugarDefaultListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        mTitleTextView = (TextView) findViewById(R.id.textViewTitle);
        mImageView = (ImageView)findViewById(R.id.imageView);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getImageView() {
        return mImageView;
    }
    
    /**
     * A null file collapses the image with GONE so the title takes the space. Otherwise Glide
     * loads the URL center-cropped into the view and makes it visible, which undoes a GONE left by
     * an earlier bind.
     */
    public void setImageFile(Context context, ParseFile imageFile) {
        if (imageFile == null) {
            mImageView.setVisibility(View.GONE);
        } else {
            Glide.with(context)
                     .load(imageFile.getUrl())
                     .centerCrop()
                     .into(mImageView);

            mImageView.setVisibility(View.VISIBLE);
        }
    }
}
