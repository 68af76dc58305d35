/*
 * A row view for an affiliate list that exposes its logo, name and location children as public
 * fields for the caller to fill. The fields stay null until init runs after the children exist.
 */
package com.calsavan.sugarwod.ui.affiliate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;

public class AffiliateListItem extends LinearLayout {
	public ImageView logoImageView;
	public TextView nameTextView;
	public TextView locationTextView;

	public AffiliateListItem(final Context context) {
		super(context);
	}

	public AffiliateListItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public AffiliateListItem(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init() {
		logoImageView = (ImageView) findViewById(R.id.imageViewLogo);
		nameTextView = (TextView) findViewById(R.id.textViewName);
		locationTextView = (TextView) findViewById(R.id.textViewLocation);
	}
}
