package com.calsavan.sugarwod.ui.more;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.mikepenz.iconics.IconicsDrawable;

/** A view with an image, title, and subtitle that is used as a list view row. */
public class SimpleListItem extends LinearLayout {
	
	/**
	 * These stay null until init() runs. Every setter below dereferences them.
	 */
	ImageView mIconImageView;
    TextView mTitleTextView;
    TextView mSubtitleTextView;
	
	public SimpleListItem(Context context) {
        super(context);
    }
	
	public SimpleListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Must be called after the child views with these ids exist, or the lookups return null and
     * later setters throw. It also applies the primary color to the subtitle. That color comes
     * from the color manager at this moment.
     */
    public void init() {
    	mIconImageView = (ImageView) findViewById(R.id.imageViewIcon);
		mTitleTextView = (TextView) findViewById(R.id.textViewSettingTitle);
		mSubtitleTextView = (TextView) findViewById(R.id.textViewSettingSubtitle);
		
    	setSubtitleTextColor(SugarColorManager.getInstance().getPrimaryColor());
    }
    
    /** Show or hide the icon view. If icon is null, the view is hidden. */
    public void setIcon(IconicsDrawable icon) {
    	if (icon == null) {
    		mIconImageView.setVisibility(View.GONE);
    	} else {
    		mIconImageView.setImageDrawable(icon);
    		mIconImageView.setVisibility(View.VISIBLE);
    	}
    }
    
    /** Set the {@link #mTitleTextView}'s text */
    public void setTitleText(String text) {
    	mTitleTextView.setText(text);
    }
    
    /** Set the {@link #mTitleTextView}'s text color */
    public void setTitleTextColor(int color) {
    	mTitleTextView.setTextColor(color);
    }
    
    /** Set the {@link #mSubtitleTextView}'s text; the view is shown only when the text is non-empty */
    public void setSubtitleText(String text) {
    	// Null and "" both hide the subtitle.
    	boolean containsText = (text != null) && 
    			(text.length() != 0);
    	if (containsText) {
    		mSubtitleTextView.setVisibility(View.VISIBLE);
    	} else {
    		mSubtitleTextView.setVisibility(View.GONE);
    	}
    	
    	// The text is set even when hidden, so a null or empty value also clears text left by an
    	// earlier row.
    	mSubtitleTextView.setText(text);
    }
    
    /** Set the {@link #mSubtitleTextView}'s text color */
    public void setSubtitleTextColor(int color) {
    	mSubtitleTextView.setTextColor(color);
    }
}
